package max;

/** What a work item is about. */
public enum WorkItemCategory {
    /**
     * An item may belong to several categories, since getCategories returns an EnumSet.
     */
    SETTINGS,
    MEETINGS
}
