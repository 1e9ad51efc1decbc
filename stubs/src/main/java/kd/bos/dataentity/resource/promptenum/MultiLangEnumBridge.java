// Stand-in of the host platform's multi-language text: keeps its text.
package kd.bos.dataentity.resource.promptenum;

public class MultiLangEnumBridge {

    private final String text;

    public MultiLangEnumBridge(String text, String key, String project) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
