package com.brivitra.patientengagement.core.model;

import com.brivitra.patientengagement.core.images.IImageDataSource;

import java.io.Serializable;

/**
 * An organization a page belongs to: the user's own, or an external one whose name and logo are
 * shown in a banner. Also read from web-service answers (JSON).
 */
public class PEOrganizationInfo implements IOrganizationInfo, IImageDataSource, Serializable {
    /** How an external organization is linked to the user's own: not at all, or by its records (Dxr). */
    public enum OrganizationLinkType {
        /**
         * The number is what organizationLinkType holds, so compare with getValue(), not
         * ordinal().
         */
        None(0),
        Dxr(1);

        private final int value;

        OrganizationLinkType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private String organizationID;
    private String organizationName;
    private String logoUrl;
    /**
     * Kept as a raw int, so JSON values other than 0 and 1 still parse.
     */
    private int organizationLinkType;
    private boolean isExternal;

    /**
     * For Gson, which fills the fields afterwards. Any field absent from the JSON stays null, 0 or
     * false.
     */
    public PEOrganizationInfo() {
    }

    public PEOrganizationInfo(String organizationID, String organizationName, String logoUrl, int organizationLinkType, boolean isExternal) {
        this.organizationID = organizationID;
        this.organizationName = organizationName;
        this.logoUrl = logoUrl;
        this.organizationLinkType = organizationLinkType;
        this.isExternal = isExternal;
    }

    public String getOrganizationID() {
        return organizationID;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public boolean isExternal() {
        return isExternal;
    }

    @Override
    public int getOrganizationLinkType() {
        return organizationLinkType;
    }

    @Override
    public String getImageUrl() {
        // The logo URL, which may be null. ImageLoader then reports failure.
        return logoUrl;
    }
}
