// Stand-in for mtop's NewXcmdListener (Alibaba MTOP gateway SDK, not served): receives xcmd events.
package mtopsdk.mtop.xcommand;

public interface NewXcmdListener {
    void onEvent(NewXcmdEvent event);
}
