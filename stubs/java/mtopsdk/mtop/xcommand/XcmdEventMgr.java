// Stand-in for mtop's xcmd dispatch (Alibaba MTOP gateway SDK, not served). The gateway hands an
// Orange xcmd it received to onOrangeEvent, which passes it to every registered listener.
package mtopsdk.mtop.xcommand;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XcmdEventMgr {
    private static final XcmdEventMgr INSTANCE = new XcmdEventMgr();

    private final List<NewXcmdListener> orangeListeners = new CopyOnWriteArrayList<NewXcmdListener>();

    public static XcmdEventMgr getInstance() {
        return INSTANCE;
    }

    public void addOrangeXcmdListener(NewXcmdListener listener) {
        if (listener != null && !orangeListeners.contains(listener)) {
            orangeListeners.add(listener);
        }
    }

    public void onOrangeEvent(String value) {
        NewXcmdEvent event = new NewXcmdEvent(value);
        for (NewXcmdListener listener : orangeListeners) {
            listener.onEvent(event);
        }
    }
}
