package kd.epm.eb.common.dimension.property;

/**
 * Custom property types that the save plug-in leaves out of its change check.
 */
public enum PropertyEnum {
    DATE("date"), TEXT("text");

    private final String type;

    PropertyEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
