/*
 * Client-side receivers for server messages. Most forward their data to the admin screen when it
 * is the current screen and otherwise drop it. Snapshots also refresh the crate overlay, and
 * operation results go to chat.
 */
package cytetia.client;

import cytetia.client.gui.CyteTiaAdminScreen;
import cytetia.gui_data.ChangeLogEntryDto;
import cytetia.gui_data.GuiSnapshot;
import cytetia.gui_data.LootEditorPresenceDto;
import cytetia.gui_data.PreviewDto;
import cytetia.gui_data.ValidationDto;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class ClientPacketHandlers {
    private ClientPacketHandlers() {}

    /**
     * Reuses an admin screen that is already open and only switches its tab, so that screen's
     * state is kept instead of building a new one.
     */
    public static void openAdminGui(String tab) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ instanceof CyteTiaAdminScreen screen) {
            screen.setCurrentTab(tab);
        } else {
            minecraft.m_91152_(new CyteTiaAdminScreen(tab));
        }
    }

    public static void receiveSnapshot(GuiSnapshot snapshot) {
        // The overlay is updated even when the admin screen is closed, so wand highlighting still
        // reflects the newest snapshot.
        ClientCrateOverlay.update(snapshot);
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ instanceof CyteTiaAdminScreen screen) {
            screen.setSnapshot(snapshot);
        }
    }

    public static void receiveValidation(ValidationDto validation) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ instanceof CyteTiaAdminScreen screen) {
            screen.setValidation(validation);
        }
    }

    public static void receivePreview(PreviewDto preview) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ instanceof CyteTiaAdminScreen screen) {
            screen.setPreview(preview);
        }
    }

    public static void receiveChangeLog(List<ChangeLogEntryDto> entries) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ instanceof CyteTiaAdminScreen screen) {
            screen.setChangeLog(entries);
        }
    }

    public static void receiveLootEditorPresence(List<LootEditorPresenceDto> editors) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ instanceof CyteTiaAdminScreen screen) {
            screen.setLootEditors(editors);
        }
    }

    /**
     * Shows the message with the prefix "CyteTia: ", in green when ok is true and in red
     * otherwise.
     */
    public static void receiveOperationResult(boolean ok, String message) {
        Minecraft.m_91087_().f_91065_.m_93076_().m_93785_(Component.m_237113_("CyteTia: " + message)
                .m_130940_(ok ? ChatFormatting.GREEN : ChatFormatting.RED));
    }
}
