/*
 * Base for whiteboard toolbar buttons: a click registers the tool with the presenter as active,
 * and a popup menu is created lazily the first time one is needed. When that menu is dismissed,
 * the Shape picked in it goes first to the presenter through applyCanvasItem and then to the
 * subclass through applyShape. Subclasses override createMenu to supply a menu, applyShape to turn
 * a pick into a command, applySelection for one-shot actions, and isAvailable to gate on server
 * info. The usual sequence is onClick, then showMenu, then the user's pick, then onMenuDismiss.
 */
package com.galsario.remote.whiteboard.tool;

import android.view.View;
import android.widget.PopupWindow;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.whiteboard.WhiteboardPresenter;
import com.galsario.remote.whiteboard.menu.BaseMenu;
import com.galsario.remote.whiteboard.model.Shape;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractTool implements View.OnClickListener {

    private static final Logger LOG = LoggerFactory.getLogger("ST-WB");

    protected WhiteboardPresenter board = null;

    protected View view = null;
    protected BaseMenu popupMenu = null;

    protected boolean selected = false;
    protected ServerInfoBean serverInfo = null;

    public AbstractTool(WhiteboardPresenter board, View v) {
        this.board = board;
        this.view = v;
    }

    /**
     * Despite its name, this calls dismissIfShowing, so a showing menu is closed here; it returns
     * what that call reports, or false when no menu exists yet.
     */
    public boolean isMenuShowing() {
        boolean showing = false;
        if (popupMenu != null) {
            showing = popupMenu.dismissIfShowing();
        }

        return showing;
    }

    public boolean isMenuVisible() {
        boolean visible = false;
        if (popupMenu != null) {
            visible = popupMenu.isShowing();
        }

        return visible;
    }

    public View getView() {
        return this.view;
    }

    public BaseMenu getMenu() {
        return this.popupMenu;
    }

    /**
     * By default there is no menu, so showMenu shows nothing for tools that don't override this.
     */
    protected BaseMenu createMenu() {
        return null;
    }

    /**
     * The menu is built once and then reused; a null anchor or a null result from createMenu skips
     * showing. The dismiss listener is set again on each show, and the presenter supplies the
     * toolbar position for the anchor as an x, y pair.
     */
    protected void showMenu(final View anchor) {

        if (popupMenu == null) {
            popupMenu = createMenu();
        }

        if (anchor != null && popupMenu != null) {
            popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    onMenuDismiss();
                }
            });

            int loc[] = board.getToolbarLocation(anchor);
            popupMenu.showAt(loc[0], loc[1]);
        }
    }

    public boolean isAvailable() {
        //Default is available;
        return true;
    }

    /**
     * Reached only through the listener that showMenu sets, so popupMenu is non-null here; a null
     * pick means the menu closed without a choice, and nothing is sent.
     */
    protected void onMenuDismiss() {
        LOG.info("AbstractTool::OnMenuDismiss");

        Shape selectedShape = popupMenu.getTool();

        if (selectedShape != null) {
            //Hand the picked item to the board
            board.applyCanvasItem(selectedShape);
            //Apply the latest action picked
            applyShape(selectedShape);
        }
    }

    /**
     * Null until set; subclasses whose isAvailable checks the server treat null as supported.
     */
    public void setServerInfo(ServerInfoBean info) {
        this.serverInfo = info;
    }

    public void applyShape(Shape shape) {

    }

    protected void applySelection(boolean selected) {

    }

    public boolean isSelected() {
        return this.selected;
    }

    /**
     * Subclasses that call super first register with the presenter before doing their own work;
     * with a null board this step is skipped.
     */
    @Override
    public void onClick(View v) {
        if (board != null) {
            board.setActiveTool(this, v);
        }
    }
}
