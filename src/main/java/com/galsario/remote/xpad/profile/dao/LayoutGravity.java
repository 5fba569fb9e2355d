/*
 * Holds the one gravity value, LEFT_TOP, which WidgetInfo uses as its default.
 */
package com.galsario.remote.xpad.profile.dao;

/**
 * Edge a widget's margins are measured from.
 */
public enum LayoutGravity {
    LEFT_TOP
}
