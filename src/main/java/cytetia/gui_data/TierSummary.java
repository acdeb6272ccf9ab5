package cytetia.gui_data;

/**
 * One tier (crate class) of a profile for the workbench.
 */
public class TierSummary {
    public String profile = "";
    public String id = "";
    public String displayName = "";
    /**
     * Default colour until one is set, written as # plus six hex digits.
     */
    public String color = "#808080";
    public int slotRuleCount;
    public ChangeAuthorDto lastModifiedBy = new ChangeAuthorDto();
}
