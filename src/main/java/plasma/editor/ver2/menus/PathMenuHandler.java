/*
 * Builds the path-segment menu, where eight checkable buttons stand for the element kinds move,
 * line, cubic, scubic, quad, squad, arc and close. A single tap goes through ElementSelector,
 * which sends "restore_bottom" to the menu manager and then broadcasts "path_element_chosen" with
 * the element name. A listener registered here on that message unchecks all eight buttons and
 * checks the one matching the name. The buttons therefore behave as a radio group driven by the
 * message, and any other sender of that message updates them in the same way.
 */
package plasma.editor.ver2.menus;

import android.view.View;
import android.view.ViewGroup;

import plasma.editor.ver2.InterfaceView;
import plasma.editor.ver2.SafeOnClickListener;
import plasma.editor.ver2.config.Config;
import plasma.graphics.utils.FileLog;
import plasma.graphics.utils.Message;
import plasma.graphics.views.CheckableImageButton;
import plasma.vector.editor.app.common.R;

public class PathMenuHandler extends BaseMenuHandler {

    @Override
    protected String name() {
        return "path_menu";
    }

    @Override
    public void registerButtons(ViewGroup menu, InterfaceView owner) {
        super.registerButtons(menu, owner);

        final CheckableImageButton move = (CheckableImageButton)menu.findViewById(R.id.mi_path_move);
        final CheckableImageButton line = (CheckableImageButton)menu.findViewById(R.id.mi_path_line);
        final CheckableImageButton cubic = (CheckableImageButton)menu.findViewById(R.id.mi_path_cube);
        final CheckableImageButton scubic = (CheckableImageButton)menu.findViewById(R.id.mi_path_scube);
        final CheckableImageButton quad = (CheckableImageButton)menu.findViewById(R.id.mi_path_quad);
        final CheckableImageButton squad = (CheckableImageButton)menu.findViewById(R.id.mi_path_squad);
        final CheckableImageButton arc = (CheckableImageButton)menu.findViewById(R.id.mi_path_arc);
        final CheckableImageButton close = (CheckableImageButton)menu.findViewById(R.id.mi_path_close);

        // Holds every element button so the listener can clear them all before checking one; it
        // must list the same buttons that the name checks below can select.
        final CheckableImageButton [] competitors = {move, line, cubic, scubic, quad, squad, arc, close};


        move.setSingleTapListener(new ElementSelector("move"));
        line.setSingleTapListener(new ElementSelector("line"));
        cubic.setSingleTapListener(new ElementSelector("cubic"));
        scubic.setSingleTapListener(new ElementSelector("scubic"));
        quad.setSingleTapListener(new ElementSelector("quad"));
        squad.setSingleTapListener(new ElementSelector("squad"));
        arc.setSingleTapListener(new ElementSelector("arc"));
        close.setSingleTapListener(new ElementSelector("close"));

        // Registered each time registerButtons runs, and it captures the final button references
        // from that call.
        Message.addEventListener("path_element_chosen", new Message.EventListener() {
            @Override
            public void event(Object... params) {
                String el = (String)params[0];
                if (Config.fileLog)
                    FileLog.d("new element " + el);

                // Names are compared with separate ifs and must match the strings given to
                // ElementSelector exactly; for example, "cubic" selects cubic and "scubic" selects
                // scubic.
                CheckableImageButton toCheck = null;
                if ("move".equals(el))
                    toCheck = move;
                if ("line".equals(el))
                    toCheck = line;
                if ("cubic".equals(el))
                    toCheck = cubic;
                if ("scubic".equals(el))
                    toCheck = scubic;
                if ("quad".equals(el))
                    toCheck = quad;
                if ("squad".equals(el))
                    toCheck = squad;
                if ("arc".equals(el))
                    toCheck = arc;
                if ("close".equals(el))
                    toCheck = close;


                // Unchecking all eight first leaves exactly the matched button checked after the
                // event.
                for (CheckableImageButton cib : competitors)
                    cib.setChecked(false);

                toCheck.setChecked(true);
            }
        });

    }


    protected class ElementSelector extends SafeOnClickListener {

        private static final String eventName = "instruction_to_processor_menu_manager";
        private String element;


        public ElementSelector(String element) {
            this.element = element;
        }

        @Override
        public void realOnClick(View v) {
            // The restore instruction is sent before the element broadcast, so the listener in
            // registerButtons handles the choice after the bottom menu restore has been requested.
            Message.sync(eventName, "restore_bottom");
            Message.sync("path_element_chosen", element);
        }
    }
}
