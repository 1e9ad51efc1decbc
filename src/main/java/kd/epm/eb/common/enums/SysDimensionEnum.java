/*
 * Derives each system dimension's number, member entity and member table from its constant name,
 * and maps numbers and entities back to dimensions.
 */
package kd.epm.eb.common.enums;

/**
 * The system dimensions, each with its member entity and member table. Custom dimensions share
 * the member entity epm_userdefinedmembertree.
 */
public enum SysDimensionEnum {
    Entity, Account, Period, Currency, Version, DataType, AuditTrail, ChangeType;

    public String getNumber() {
        return name();
    }

    public String getMemberTreemodel() {
        // For Account this gives epm_accountmembertree.
        return "epm_" + name().toLowerCase() + "membertree";
    }

    public String getMemberTreetable() {
        // For Account this gives t_eb_structofaccount.
        return "t_eb_structof" + name().toLowerCase();
    }

    public static String getMemberTreemodelByNumber(String number) {
        for (SysDimensionEnum dimension : values()) {
            if (dimension.getNumber().equals(number))
                return dimension.getMemberTreemodel();
        }
        // Any number that is not a system dimension, a custom dimension for instance, falls back
        // to the shared custom member entity.
        return "epm_userdefinedmembertree";
    }

    public static SysDimensionEnum getEnumByMemberTreemodel(String memberTreemodel) {
        for (SysDimensionEnum dimension : values()) {
            if (dimension.getMemberTreemodel().equals(memberTreemodel))
                return dimension;
        }
        // A null result marks an entity that no system dimension owns, which callers read as a
        // custom dimension.
        return null;
    }

    /**
     * With ignoreCase set, "account" counts as a system dimension; without it, only "Account"
     * does.
     */
    public static boolean include(String number, boolean ignoreCase) {
        for (SysDimensionEnum dimension : values()) {
            if (ignoreCase ? dimension.getNumber().equalsIgnoreCase(number) : dimension.getNumber().equals(number))
                return true;
        }
        return false;
    }
}
