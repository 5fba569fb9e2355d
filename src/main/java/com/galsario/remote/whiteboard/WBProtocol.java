/*
 * Whiteboard command payloads exchanged with the session layer, each a plain holder with public
 * fields. Commands with a SessionCmdBean constructor are parsed from the bytes returned by
 * getRes() at fixed offsets using ByteUtils. Outgoing commands are built by setting fields and
 * calling toBytes, which copies the fields back to back into a fixed-size array.
 * AnnotationVrResult travels as its ordinal, so its constant order is part of the wire format. The
 * static lookup turns mode codes into names.
 */
package com.galsario.remote.whiteboard;

import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.utils.ByteUtils;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Whiteboard protocol command structures and related constants.
 */
public class WBProtocol {
    public static boolean enabled = true;
    private static final Logger logger= LoggerFactory.getLogger("ST-WB");

    /**
     * Common type for commands that serialize to a byte array.
     */
    static public abstract class BaseCmd {
        public abstract byte[] toBytes();
    }

    /**
     * Not a BaseCmd subtype, though it has the same toBytes method. It reads a short at offset 0
     * and ints at offsets 2 and 6, so the parsed layout spans ten bytes.
     */
    static public class PluginFeatureCmd {
        public short pluginId = 0;
        public int cliFeatOpt = 0;
        public int cliFeatMust = 0;

        public PluginFeatureCmd() {

        }

        public PluginFeatureCmd(SessionCmdBean info) {
            byte[] data = info.getRes();
            // With no response data every field keeps its zero default.
            if (data != null) {
                pluginId = ByteUtils.bytesToShort(data,0);
                cliFeatOpt = ByteUtils.bytesToIntBigEndian(data,2);
                cliFeatMust = ByteUtils.bytesToInt(data,6);
            }
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append(" pluginID:"+ pluginId )
                    .append(" cli_feat_opt:"+ cliFeatOpt )
                    .append(" cli_feat_must:"+ cliFeatMust );
            return sb.toString();
        }

        public byte[] toBytes () {
            byte[] packet = new byte[10];

            int pos = 0;
            // Each field is written where the previous one's bytes end, with pos advanced by the
            // length of the helper's array; unused tail bytes stay zero.
            byte[] bar = ByteUtils.shortToBytes(pluginId);
            for ( int i = 0; i < bar.length; i++ ) {
                packet[pos+i] = bar[i];
            }
            pos += bar.length;

            bar = ByteUtils.intToBytes(cliFeatOpt);
            for ( int i = 0; i < bar.length; i++ ) {
                packet[pos+i] = bar[i];
            }
            pos += bar.length;

            bar = ByteUtils.intToBytes(cliFeatMust);
            for ( int i = 0; i < bar.length; i++ ) {
                packet[pos+i] = bar[i];
            }

            return packet;
        }
    }

    /**
     * Two shorts are read from offsets 0 and 2, and toBytes writes them in the same order into a
     * zero-filled 10-byte buffer.
     */
    static public class ShortPairCmd extends BaseCmd {
        public short firstValue = 0;
        public short secondValue = 0;

        public ShortPairCmd() {
            
        }

        public ShortPairCmd(SessionCmdBean info) {
            byte[] data = info.getRes();
            if (data != null) {
                firstValue = ByteUtils.bytesToShort(data,0);
                secondValue = ByteUtils.bytesToShort(data,2);
            }
        }

        @Override
        public byte[] toBytes() {
            byte[] packet = new byte[10];

            int pos = 0;
            byte[] bar = ByteUtils.shortToBytes(firstValue);
            for ( int i = 0; i < bar.length; i++ ) {
                packet[pos+i] = bar[i];
            }
            pos += bar.length;

            bar = ByteUtils.shortToBytes(secondValue);
            for ( int i = 0; i < bar.length; i++ ) {
                packet[pos+i] = bar[i];
            }

            return packet;
        }
    }

    static public enum DrawSubType {
        DRAW_SUBTYPE_STAMP_NULL	,
        DRAW_SUBTYPE_STAMP_CHECK,
        DRAW_SUBTYPE_STAMP_HEART,
        DRAW_SUBTYPE_STAMP_POINTER,
        DRAW_SUBTYPE_STAMP_SMILE,
        DRAW_SUBTYPE_STAMP_STAR,
        DRAW_SUBTYPE_STAMP_X,
        DRAW_SUBTYPE_STAMP_COUNT
    }

    /**
     * Pen settings are sent as three shorts followed by the four raw color bytes; the default
     * constructor zeroes the color explicitly.
     */
    static public class PenStyleCmd extends BaseCmd {
        public short subType = 0;
        public short spacing = 0;
        public short size = 0;
        public byte[] color = new byte[4];

        public PenStyleCmd() {
            this.color[0] = 0x00;
            this.color[1] = 0x00;
            this.color[2] = 0x00;
            this.color[3] = 0x00;
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append(" subType:"+ subType )
              .append(" spacing:"+ spacing )
              .append(" size:"+ size );

            // The color prints as hex, two digits per byte in array order; if formatting fails,
            // "00" is appended after whatever was already written.
            StringBuffer colorbuffer = new StringBuffer();
            colorbuffer.append("0x");
            try {
                for (int i = 0; i< color.length; i++) {
                    colorbuffer.append(String.format(Locale.US, "%02X", color[i]));
                }
            } catch (Exception e) {
                colorbuffer.append("00");
            }
            sb.append( " color:"+ colorbuffer.toString() );
            return sb.toString();
        }

        @Override
        public byte[] toBytes() {
            byte[] packet = new byte[10];
            
            int pos = 0;
            byte[] bar = ByteUtils.shortToBytes(subType);
            for ( int i = 0; i < bar.length; i++ ) {
                packet[pos+i] = bar[i];
            }
            pos += bar.length;
            
            bar = ByteUtils.shortToBytes(spacing);
            for ( int i = 0; i < bar.length; i++ ) {
                packet[pos+i] = bar[i];
            }
            pos += bar.length;

            bar = ByteUtils.shortToBytes(size);
            for ( int i = 0; i < bar.length; i++ ) {
                packet[pos+i] = bar[i];
            }
            pos += bar.length;
            
            // The color bytes are copied unchanged after the three shorts, so their order in the
            // array is the order sent.
            for ( int i = 0; i < this.color.length; i++ ) {
                packet[pos+i] = this.color[i];
            }

            return packet;
        }
    }
    
    static public class AnnotationVrCmd extends BaseCmd {
        public short code = 0;
        public AnnotationVrResult status = AnnotationVrResult.ANNOTATION_VR_SUCCESS;

        public AnnotationVrCmd(){

        }
        public AnnotationVrCmd(SessionCmdBean info){
            byte[] data = info.getRes();
            if (data != null) {
                code = ByteUtils.bytesToShort(data, 0);
                // An index outside the enum keeps the SUCCESS default. For example, 9 is ignored
                // because the nine constants are numbered 0–8, and any negative value is ignored
                // too.
                short statusIndex = ByteUtils.bytesToShort(data, 2);
                AnnotationVrResult[] results = AnnotationVrResult.values();
                if (statusIndex >= 0 && statusIndex < results.length) {
                    status = results[statusIndex];
                }
            }
        }

        @Override
        public byte[] toBytes() {
            byte[] packet = new byte[10];

            int pos = 0;
            byte[] bar = ByteUtils.shortToBytes(code);
            for ( int i = 0; i < bar.length; i++ ) {
                packet[pos+i] = bar[i];
            }
            pos += bar.length;

            // The ordinal is written back, so this round-trips with the parsing constructor only
            // while AnnotationVrResult keeps its order.
            bar = ByteUtils.shortToBytes((short)status.ordinal());
            for ( int i = 0; i < bar.length; i++ ) {
                packet[pos+i] = bar[i];
            }

            return packet;
        }
    }

    /**
     * Fixed 52-byte layout: state, sub-mode and toolbar bytes at offsets 0–2, then a 49-byte
     * payload.
     */
    static public class ModeStateCmd extends BaseCmd {
        public byte state = 0;
        public byte subMode = 0;
        public byte toolbar = 0;
        public byte[] payload = null;

        public ModeStateCmd () {
            this.payload = new byte [49];
        }

        public ModeStateCmd(SessionCmdBean info) {
            byte[] data = info.getRes();
            // With no response data every field stays at its default and payload stays null.
            if (data != null) {
                state = data[0];
                subMode = data[1];
                toolbar = data[2];
                this.payload = new byte [49];
                // Copies at most 49 payload bytes starting from offset 3; shorter input leaves the
                // rest zero, and longer input is cut off.
                for (int i = 3; i < data.length && i - 3 < this.payload.length; i++) {
                    this.payload [i-3] = data[i];
                }
            }
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            // State 0 prints as Off and any other value as On.
            sb.append(" state:"+ state +"("+ (state == 0 ? "Off":"On") +")")
                    .append(" subMode:"+ subMode )
                    .append(" toolbar:"+ toolbar +"("+ toolbarName(toolbar) +")" );
            return sb.toString();
        }

        @Override
        public byte[] toBytes() {
            byte [] packet = new byte [52];
            packet[0] = this.state;
            packet[1] = this.subMode;
            packet[2] = this.toolbar;
            for ( int i = 0; i < payload.length; i++ ) {
                packet[3+i] = payload[i];
            }
            return packet;
        }

        /**
         * Unknown values give null, which toString prints as the text "null".
         */
        private String toolbarName (int t) {
            String v = null;
            switch (t) {
                case 0 : v = "Null"; break;
                case 1 : v = "Main"; break;
                case 2 : v = "Gallery"; break;
                case 3: v = "RO"; break;
                default:v= null;break;
            }
            return v;
        }
    }

    /**
     * Ordinal order defines the status codes that AnnotationVrCmd parses and writes.
     */
    public enum AnnotationVrResult
    {
        ANNOTATION_VR_SUCCESS,
        ANNOTATION_VR_STOPPED,
        ANNOTATION_VR_ERR_NOT_ENOUGH_DISK_SPACE ,
        ANNOTATION_VR_ERR_OVER_TIME ,
        ANNOTATION_VR_ERR_START_FAILED ,
        ANNOTATION_VR_ERR_IS_RECORDING ,
        ANNOTATION_VR_ERR_RECORDER_NOT_FOUND ,
        ANNOTATION_VR_ERR_CREATEPROCESS_FAILED ,
        ANNOTATION_VR_ERR_PROCESS_ERROR ,
    };

    public enum PinchPhase {
        PINCH_START,
        PINCH_MOVE,
        PINCH_END
    };

    /**
     * Maps annotation mode codes 0–5 to their names; any other code gives null.
     */
    static public String getAnnotationModeName(int mode) {
        switch(mode) {
            case 0: return "LPARAM_ANN2_MODE_ANNO";
            case 1: return "LPARAM_ANN2_MODE_FLIPCHART";
            case 2: return "LPARAM_ANN2_MODE_GALLERY";
            case 3: return "LPARAM_ANN2_MODE_SPOTLIGHT";
            case 4: return "LPARAM_ANN2_MODE_COVER";
            case 5: return "LPARAM_ANN2_MODE_MSGBOX";
            default: return null;
        }
    }
}
