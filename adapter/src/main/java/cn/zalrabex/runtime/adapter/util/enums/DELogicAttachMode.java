/*
 * Two attach modes, each carrying the string code BEFORE or AFTER that getValue returns.
 */
package cn.zalrabex.runtime.adapter.util.enums;

public enum DELogicAttachMode {

    PRE_PROCESS("BEFORE"),
    POST_PROCESS("AFTER");
    /**
     * 附加模式值
     */
    String value;

    DELogicAttachMode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }


}
