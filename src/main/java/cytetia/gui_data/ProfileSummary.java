package cytetia.gui_data;

/**
 * A loaded profile's name, sizes and last author for the workbench.
 */
public class ProfileSummary {
    public String name = "";
    public int itemCount;
    public int tierCount;
    /**
     * Starts as an empty author rather than null, like the name.
     */
    public ChangeAuthorDto lastModifiedBy = new ChangeAuthorDto();
}
