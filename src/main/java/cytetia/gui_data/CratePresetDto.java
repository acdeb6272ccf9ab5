/*
 * GUI object for a crate preset. The simple-mode item counts and the duplicate flag stay at 0 and
 * false unless simpleMode is true.
 */
package cytetia.gui_data;

public class CratePresetDto {
    public String id = "";
    public String displayName = "";
    public String description = "";
    public String icon = "minecraft:chest";
    public String profile = "";
    public String tier = "";
    public String mode = "";
    public String color = "#808080";
    public boolean simpleMode;
    public int simpleMinItems;
    public int simpleMaxItems;
    public boolean simpleAllowDuplicates;
    public ChangeAuthorDto lastModifiedBy = new ChangeAuthorDto();
}
