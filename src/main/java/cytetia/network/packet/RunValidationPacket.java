/*
 * Reloads all loot profiles on an editor's request and reports the LootValidationReport three
 * ways: a full text file, capped chat lines and a ValidationResultPacket for the GUI. The file is
 * written before the chat messages so that its path can be shown in them.
 */
package cytetia.network.packet;

import cytetia.CyteTiaMod;
import cytetia.gui_data.ValidationDto;
import cytetia.loot.LootValidationReport;
import cytetia.network.CyteTiaNetwork;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkEvent;

public class RunValidationPacket {

    public void encode(FriendlyByteBuf buf) {
    }

    public static RunValidationPacket decode(FriendlyByteBuf buf) {
        return new RunValidationPacket();
    }

    public static void handle(RunValidationPacket message, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> {
            ServerPlayer player = context.get().getSender();
            if (player == null) return;
            if (!CyteTiaNetwork.requireEditor(player)) return;
            // Validation is done through a full PROFILES.reload, so each request also reloads the
            // profiles.
            LootValidationReport report = CyteTiaMod.PROFILES.reload();
            Path path = writeLogFile(report);
            // The summary line is green only when there are no errors; warnings alone leave it
            // green.
            player.m_213846_(Component.m_237113_("CyteTia validation: " + report.errors().size() + " errors, " + report.warnings().size() + " warnings").m_130940_(report.errors().isEmpty() ? ChatFormatting.GREEN : ChatFormatting.RED));
            player.m_213846_(Component.m_237113_("Full log: " + path).m_130940_(ChatFormatting.GRAY));
            // At most 30 errors and then at most 30 warnings are sent with m_213846_, errors
            // first.
            report.errors().stream().limit(30).forEach(error -> player.m_213846_(Component.m_237113_("[CyteTia ERROR] " + error).m_130940_(ChatFormatting.RED)));
            report.warnings().stream().limit(30).forEach(warning -> player.m_213846_(Component.m_237113_("[CyteTia WARN] " + warning).m_130940_(ChatFormatting.YELLOW)));
            // The notice checks the combined total, not each list's cap. For example, 40 errors
            // and 5 warnings total 45, so no notice is sent even though 10 errors were left out.
            // 31 errors and 30 warnings total 61, so the notice is sent.
            if (report.errors().size() + report.warnings().size() > 60) {
                player.m_213846_(Component.m_237113_("More validation lines are in the log file.").m_130940_(ChatFormatting.GRAY));
            }
            // The GUI packet is sent after the chat lines and carries the report converted by
            // ValidationDto.from.
            CyteTiaNetwork.sendToPlayer(player, new ValidationResultPacket(ValidationDto.from(report)));
        });
        context.get().setPacketHandled(true);
    }

    /**
     * Writes config/cytetia/validation-latest.txt, replacing the previous file. Any I/O failure is
     * ignored and the path is still returned, so chat may name a file that was not written.
     */
    private static Path writeLogFile(LootValidationReport report) {
        Path path = FMLPaths.CONFIGDIR.get().resolve("cytetia").resolve("validation-latest.txt");
        try {
            // Files.write does not create missing parent folders, so the cytetia folder is created
            // first.
            Files.createDirectories(path.getParent());
            List<String> lines = new ArrayList<>();
            lines.add("CyteTia validation");
            // Instant.toString writes the timestamp in UTC.
            lines.add("Generated at: " + Instant.now());
            lines.add("Errors: " + report.errors().size());
            lines.add("Warnings: " + report.warnings().size());
            lines.add("");
            // Unlike the chat output, the file lists every error and warning, errors before
            // warnings.
            report.errors().forEach(error -> lines.add("ERROR: " + error));
            report.warnings().forEach(warning -> lines.add("WARN: " + warning));
            Files.write(path, lines, StandardCharsets.UTF_8);
        } catch (Exception ignored) {
        }
        return path;
    }
}
