// Stand-in for mtop's NewXcmdEvent (Alibaba MTOP gateway SDK, not served): one xcmd and its value.
package mtopsdk.mtop.xcommand;

public class NewXcmdEvent {
    private final String value;

    public NewXcmdEvent(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
