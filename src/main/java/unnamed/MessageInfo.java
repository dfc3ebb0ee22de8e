/*
 * Reads an optional message, url and new flag from a parsed tree node. Absent children leave
 * message and url null and isNew false. The new child must hold an Integer, and only 1 sets the
 * flag.
 */
package unnamed;

public final class MessageInfo {

    public String message;
    public String url;
    public boolean isNew;

    public MessageInfo(TreeNode node) {
        if (node.findChild("message") != null) {
            message = node.findChild("message").value.toString();
        }
        if (node.findChild("url") != null) {
            url = node.findChild("url").value.toString();
        }
        if (node.findChild("new") != null) {
            isNew = ((Integer)node.findChild("new").value).intValue() == 1;
        }
    }
}
