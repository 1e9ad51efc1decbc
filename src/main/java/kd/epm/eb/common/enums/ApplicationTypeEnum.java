package kd.epm.eb.common.enums;

/**
 * The application a model belongs to, stored as the model's reporttype index.
 */
public enum ApplicationTypeEnum {
    BGMD("1", "bgmd"), EB("2", "eb");

    private final String index;
    private final String appnum;

    ApplicationTypeEnum(String index, String appnum) {
        this.index = index;
        this.appnum = appnum;
    }

    public String getIndex() {
        return index;
    }

    public String getAppnum() {
        return appnum;
    }
}
