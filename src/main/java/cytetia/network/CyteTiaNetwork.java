/*
 * Registers every CyteTia packet on one SimpleChannel and offers helpers for sending to players.
 * Registration hands out message ids from one shared counter in call order, so client and server
 * agree on ids only when both run register with the same sequence. sendToPlayer addresses one
 * connection, and sendSnapshotToAll builds a separate GUI snapshot for each player allowed to
 * edit. requireEditor and allowEditorHeartbeat are permission checks that answer with a boolean,
 * and requireEditor also reports a refusal to the player.
 */
package cytetia.network;

import cytetia.CyteTiaMod;
import cytetia.config.CyteTiaConfig;
import cytetia.gui_data.GuiSnapshot;
import cytetia.network.packet.AddHeldItemToProfilePacket;
import cytetia.network.packet.AddRegistryItemsPacket;
import cytetia.network.packet.ApplyClassToLookedContainerPacket;
import cytetia.network.packet.ApplyPresetToLookedContainerPacket;
import cytetia.network.packet.AutoLinkTaczAmmoPacket;
import cytetia.network.packet.BindClassToHeldWandPacket;
import cytetia.network.packet.BindPresetToHeldWandPacket;
import cytetia.network.packet.BulkMarkLoadedCratesPacket;
import cytetia.network.packet.ChangeLogResultPacket;
import cytetia.network.packet.ClearLootEntriesPacket;
import cytetia.network.packet.ClearLootEntryLinksPacket;
import cytetia.network.packet.DeleteCratePresetPacket;
import cytetia.network.packet.DeleteLootEntriesPacket;
import cytetia.network.packet.DeleteLootEntryPacket;
import cytetia.network.packet.DuplicateLootEntryPacket;
import cytetia.network.packet.EncryptedCrateInputPacket;
import cytetia.network.packet.GuiSnapshotPacket;
import cytetia.network.packet.ImportHotbarPacket;
import cytetia.network.packet.ImportLookedChestPacket;
import cytetia.network.packet.LootEditorPresenceSnapshotPacket;
import cytetia.network.packet.MatchStartFromGuiPacket;
import cytetia.network.packet.OpenAdminGuiPacket;
import cytetia.network.packet.OperationResultPacket;
import cytetia.network.packet.PreviewResultPacket;
import cytetia.network.packet.ReplaceLootEntryWithHeldPacket;
import cytetia.network.packet.RequestChangeLogPacket;
import cytetia.network.packet.RequestGuiSnapshotPacket;
import cytetia.network.packet.RerollLookedCratePacket;
import cytetia.network.packet.RunPreviewPacket;
import cytetia.network.packet.RunValidationPacket;
import cytetia.network.packet.SaveCratePresetPacket;
import cytetia.network.packet.UnmarkLookedCratePacket;
import cytetia.network.packet.UpdateLootEditorPresencePacket;
import cytetia.network.packet.UpdateLootEntryPacket;
import cytetia.network.packet.ValidationResultPacket;
import cytetia.release.ReleaseVariant;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The mod's one channel, cytetia:main. Client and server must agree on the exact protocol string,
 * which differs between release variants.
 */
public final class CyteTiaNetwork {
    /**
     * The protocol string comes from the current release variant with "1" passed in, so two builds
     * of different variants carry different strings even when the packet set is identical.
     */
    private static final String PROTOCOL = ReleaseVariant.current().protocol("1");

    /**
     * Both acceptance predicates are PROTOCOL::equals, so a peer is accepted only when its string
     * matches exactly; a peer reporting any other string, including one without this channel, is
     * refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(CyteTiaMod.MODID + ":main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );

    /**
     * Message id counter, starting at 0 and raised by one per registration; it is never reset, so
     * a second call to register would hand out new ids starting where the first call stopped.
     */
    private static int nextId;

    private CyteTiaNetwork() {
    }

    /**
     * Call order fixes the ids: the seven client-bound packets take 0 to 6 (OpenAdminGuiPacket 0,
     * LootEditorPresenceSnapshotPacket 6) and the 28 server-bound packets take 7 to 34.
     */
    public static void register() {
        // Client-bound packets: the server encodes them and the client decodes and handles them.
        toClient(OpenAdminGuiPacket.class, OpenAdminGuiPacket::encode, OpenAdminGuiPacket::decode, OpenAdminGuiPacket::handle);
        toClient(GuiSnapshotPacket.class, GuiSnapshotPacket::encode, GuiSnapshotPacket::decode, GuiSnapshotPacket::handle);
        toClient(OperationResultPacket.class, OperationResultPacket::encode, OperationResultPacket::decode, OperationResultPacket::handle);
        toClient(ValidationResultPacket.class, ValidationResultPacket::encode, ValidationResultPacket::decode, ValidationResultPacket::handle);
        toClient(PreviewResultPacket.class, PreviewResultPacket::encode, PreviewResultPacket::decode, PreviewResultPacket::handle);
        toClient(ChangeLogResultPacket.class, ChangeLogResultPacket::encode, ChangeLogResultPacket::decode, ChangeLogResultPacket::handle);
        toClient(LootEditorPresenceSnapshotPacket.class, LootEditorPresenceSnapshotPacket::encode, LootEditorPresenceSnapshotPacket::decode, LootEditorPresenceSnapshotPacket::handle);

        // Server-bound packets start at id 7 with RequestGuiSnapshotPacket; inserting or removing
        // a line anywhere in this list shifts the id of every packet after it.
        toServer(RequestGuiSnapshotPacket.class, RequestGuiSnapshotPacket::encode, RequestGuiSnapshotPacket::decode, RequestGuiSnapshotPacket::handle);
        toServer(MatchStartFromGuiPacket.class, MatchStartFromGuiPacket::encode, MatchStartFromGuiPacket::decode, MatchStartFromGuiPacket::handle);
        toServer(RunValidationPacket.class, RunValidationPacket::encode, RunValidationPacket::decode, RunValidationPacket::handle);
        toServer(RunPreviewPacket.class, RunPreviewPacket::encode, RunPreviewPacket::decode, RunPreviewPacket::handle);
        toServer(RequestChangeLogPacket.class, RequestChangeLogPacket::encode, RequestChangeLogPacket::decode, RequestChangeLogPacket::handle);
        toServer(ApplyClassToLookedContainerPacket.class, ApplyClassToLookedContainerPacket::encode, ApplyClassToLookedContainerPacket::decode, ApplyClassToLookedContainerPacket::handle);
        toServer(BindClassToHeldWandPacket.class, BindClassToHeldWandPacket::encode, BindClassToHeldWandPacket::decode, BindClassToHeldWandPacket::handle);
        toServer(BulkMarkLoadedCratesPacket.class, BulkMarkLoadedCratesPacket::encode, BulkMarkLoadedCratesPacket::decode, BulkMarkLoadedCratesPacket::handle);
        toServer(UnmarkLookedCratePacket.class, UnmarkLookedCratePacket::encode, UnmarkLookedCratePacket::decode, UnmarkLookedCratePacket::handle);
        toServer(RerollLookedCratePacket.class, RerollLookedCratePacket::encode, RerollLookedCratePacket::decode, RerollLookedCratePacket::handle);
        toServer(SaveCratePresetPacket.class, SaveCratePresetPacket::encode, SaveCratePresetPacket::decode, SaveCratePresetPacket::handle);
        toServer(DeleteCratePresetPacket.class, DeleteCratePresetPacket::encode, DeleteCratePresetPacket::decode, DeleteCratePresetPacket::handle);
        toServer(BindPresetToHeldWandPacket.class, BindPresetToHeldWandPacket::encode, BindPresetToHeldWandPacket::decode, BindPresetToHeldWandPacket::handle);
        toServer(ApplyPresetToLookedContainerPacket.class, ApplyPresetToLookedContainerPacket::encode, ApplyPresetToLookedContainerPacket::decode, ApplyPresetToLookedContainerPacket::handle);
        toServer(UpdateLootEntryPacket.class, UpdateLootEntryPacket::encode, UpdateLootEntryPacket::decode, UpdateLootEntryPacket::handle);
        toServer(DeleteLootEntryPacket.class, DeleteLootEntryPacket::encode, DeleteLootEntryPacket::decode, DeleteLootEntryPacket::handle);
        toServer(DeleteLootEntriesPacket.class, DeleteLootEntriesPacket::encode, DeleteLootEntriesPacket::decode, DeleteLootEntriesPacket::handle);
        toServer(DuplicateLootEntryPacket.class, DuplicateLootEntryPacket::encode, DuplicateLootEntryPacket::decode, DuplicateLootEntryPacket::handle);
        toServer(ReplaceLootEntryWithHeldPacket.class, ReplaceLootEntryWithHeldPacket::encode, ReplaceLootEntryWithHeldPacket::decode, ReplaceLootEntryWithHeldPacket::handle);
        toServer(ClearLootEntryLinksPacket.class, ClearLootEntryLinksPacket::encode, ClearLootEntryLinksPacket::decode, ClearLootEntryLinksPacket::handle);
        toServer(ClearLootEntriesPacket.class, ClearLootEntriesPacket::encode, ClearLootEntriesPacket::decode, ClearLootEntriesPacket::handle);
        toServer(AddHeldItemToProfilePacket.class, AddHeldItemToProfilePacket::encode, AddHeldItemToProfilePacket::decode, AddHeldItemToProfilePacket::handle);
        toServer(AddRegistryItemsPacket.class, AddRegistryItemsPacket::encode, AddRegistryItemsPacket::decode, AddRegistryItemsPacket::handle);
        toServer(ImportHotbarPacket.class, ImportHotbarPacket::encode, ImportHotbarPacket::decode, ImportHotbarPacket::handle);
        toServer(ImportLookedChestPacket.class, ImportLookedChestPacket::encode, ImportLookedChestPacket::decode, ImportLookedChestPacket::handle);
        toServer(AutoLinkTaczAmmoPacket.class, AutoLinkTaczAmmoPacket::encode, AutoLinkTaczAmmoPacket::decode, AutoLinkTaczAmmoPacket::handle);
        toServer(UpdateLootEditorPresencePacket.class, UpdateLootEditorPresencePacket::encode, UpdateLootEditorPresencePacket::decode, UpdateLootEditorPresencePacket::handle);
        // EncryptedCrateInputPacket is last and gets id 34; a packet appended after it keeps all
        // earlier ids unchanged.
        toServer(EncryptedCrateInputPacket.class, EncryptedCrateInputPacket::encode, EncryptedCrateInputPacket::decode, EncryptedCrateInputPacket::handle);
    }

    /**
     * consumerMainThread makes Forge run the handler on the receiving side's main thread and mark
     * the packet handled, so client handlers may touch game state directly.
     */
    private static <M> void toClient(Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        CHANNEL.messageBuilder(type, nextId++, NetworkDirection.PLAY_TO_CLIENT).encoder(encoder).decoder(decoder).consumerMainThread(handler).add();
    }

    /**
     * Same as toClient but PLAY_TO_SERVER, so these handlers run on the server main thread.
     */
    private static <M> void toServer(Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        CHANNEL.messageBuilder(type, nextId++, NetworkDirection.PLAY_TO_SERVER).encoder(encoder).decoder(decoder).consumerMainThread(handler).add();
    }

    public static void sendToPlayer(ServerPlayer player, Object message) {
        // The PLAYER target sends the message to the single connection of the given player only.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    /**
     * Each editor gets a snapshot built for them, so the looked-at crate is their own.
     */
    public static void sendSnapshotToAll(MinecraftServer server) {
        // Players failing canEdit receive nothing; a snapshot is collected separately for each
        // editor, so the work grows with the number of editors online.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (CyteTiaConfig.canEdit(player)) {
                // GuiSnapshot.collect is given the player so the snapshot can reflect that
                // player's own view.
                sendToPlayer(player, new GuiSnapshotPacket(GuiSnapshot.collect(server, player)));
            }
        }
    }

    /**
     * A refused player is told so with a failed operation result.
     */
    public static boolean requireEditor(ServerPlayer player) {
        // An editor passes with no message sent.
        if (CyteTiaConfig.canEdit(player)) {
            return true;
        }
        // The refusal goes back as a failed OperationResultPacket with the text "No permission"; a
        // false return tells the caller to stop.
        sendToPlayer(player, new OperationResultPacket(false, "No permission"));
        return false;
    }

    /**
     * Any connected player may send a heartbeat; LootEditorPresenceManager.update checks the edit
     * permission itself and removes a player who lost it.
     */
    public static boolean allowEditorHeartbeat(ServerPlayer player) {
        // Only a null player is rejected; every connected player passes, and permission is left to
        // the presence manager.
        return player != null;
    }
}
