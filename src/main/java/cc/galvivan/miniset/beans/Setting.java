/*
 * Plain holder for one key, its string value and an enabled flag, with no checks on any of them.
 */
package cc.galvivan.miniset.beans;

public class Setting {
    private String key;
    private String value;
    private boolean enabled;

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
