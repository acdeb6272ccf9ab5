// The example host: plays Forge's and the game's part around the mod in one process (an integrated
// server with one player, and the client that player uses), and reads player actions from
// standard input. It is not part of the mod.
package examplehost;

import cytetia.CyteTiaMod;
import cytetia.api.CyteTiaAPI;
import cytetia.client.ClientAmmoHighlight;
import cytetia.client.CyteTiaClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.LockSupport;

import brr.api.BRRAPI;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class ExampleHost {
    /** Chunks within this many chunks of the player stay loaded; others unload unless forced. */
    private static final int VIEW_DISTANCE = 4;
    private static boolean modLoaded;
    /** Where the last `screen x y` put the mouse. */
    private int[] mouse = {-1, -1};

    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;
    public final Minecraft client = Minecraft.m_91087_();

    private ExampleHost(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.level = server.m_129783_();
        this.player = player;
    }

    /**
     * Loads the mod as Forge does (once per process: construction, registration, client setup),
     * reads its config from the game folder, then starts the server with one player at the given
     * op level and connects the client.
     */
    public static ExampleHost start(Path gameDir, int opLevel, List<String> installedMods) {
        FMLPaths.setGameDir(gameDir);
        ModList.setInstalled(installedMods);
        if (!modLoaded) {
            modLoaded = true;
            new CyteTiaMod();
            for (Class<?> subscriber : List.of(CyteTiaClient.class, CyteTiaClient.ModEvents.class, ClientAmmoHighlight.class)) {
                subscriber.getAnnotation(Mod.EventBusSubscriber.class).bus().bus().get().register(subscriber);
            }
            DeferredRegister.fireRegistration();
            ModLoadingContext.get().loadConfigs();
            FMLJavaModLoadingContext.get().getModEventBus().post(new FMLClientSetupEvent());
        } else {
            ModLoadingContext.get().loadConfigs();
        }

        MinecraftServer server = new MinecraftServer(gameDir);
        ServerLifecycleHooks.setCurrentServer(server);
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(),
                new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player"));
        player.setPermissionLevel(opLevel);
        player.m_6034_(0.5, 64, 0.5);
        server.addPlayer(player);
        ExampleHost host = new ExampleHost(server, player);
        host.updateLoadedChunks();
        host.client.joinAs(player);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        return host;
    }

    /** Stops the server: the stop event, then every level's saved data and blocks are written. */
    public void stop() {
        if (client.f_91080_ != null) {
            client.f_91080_.m_7379_();
        }
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        server.saveAll();
        ServerLifecycleHooks.setCurrentServer(null);
    }

    /** Runs server ticks; after each, open menus sync to the client and the client ticks. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
            server.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
            player.f_36096_.m_38946_();
            client.tick();
            updateLoadedChunks();
        }
    }

    /** Handles one input line; returns false on quit. */
    public boolean handle(String line) {
        String[] words = line.trim().split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        int[] xyz = coordinates(rest);
        switch (words[0]) {
            case "" -> { }
            case "quit" -> { stop(); return false; }
            case "place" -> place(rest.split("\\s+")[0], coordinates(rest.substring(rest.indexOf(' ') + 1)));
            case "look" -> player.setLookTarget(new BlockPos(xyz[0], xyz[1], xyz[2]));
            case "tp" -> { player.m_6034_(xyz[0] + 0.5, xyz[1], xyz[2] + 0.5); updateLoadedChunks(); }
            case "give" -> give(rest);
            case "use" -> use("offhand".equals(rest) ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
            case "hit" -> hit();
            case "break" -> breakLooked();
            case "explode" -> explode();
            case "tick" -> tick(rest.isEmpty() ? 1 : Integer.parseInt(rest));
            case "show" -> show();
            case "screen" -> screen(rest.isEmpty() ? new int[] {-1, -1} : (mouse = xyz));
            case "scroll", "drag" -> mouse(words[0], rest, xyz);
            case "click" -> click(rest);
            case "type" -> type(rest);
            case "close" -> close();
            case "tooltip" -> player.m_21205_().getTooltipLines(player, TooltipFlag.NORMAL).forEach(text -> System.out.println("  " + text.getString()));
            case "creative" -> creative(rest);
            case "event" -> playerEvent(rest);
            case "brr" -> brr(rest);
            case "spectator" -> player.spectator = "on".equals(rest);
            case "api" -> System.out.println("[api] " + api(rest));
            default -> {
                if (line.startsWith("/")) {
                    server.m_129892_().m_230957_(player.m_20203_(), line);
                } else {
                    System.out.println("[host] unknown line: " + line);
                }
            }
        }
        return true;
    }

    public void place(String blockName, int[] xyz) {
        Block block = Blocks.byName(blockName);
        if (block == null) {
            System.out.println("[host] no such block: " + blockName);
            return;
        }
        level.placeBlock(new BlockPos(xyz[0], xyz[1], xyz[2]), block);
    }

    /** Puts an item (with an optional count and SNBT tag) into the player's selected slot. */
    public void give(String args) {
        String[] parts = args.split("\\s+", 3);
        ResourceLocation id = new ResourceLocation(parts[0]);
        if (!ForgeRegistries.ITEMS.containsKey(id)) {
            System.out.println("[host] no such item: " + parts[0]);
            return;
        }
        ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(id), parts.length > 1 ? Integer.parseInt(parts[1]) : 1);
        if (parts.length > 2) {
            try {
                stack.m_41751_(TagParser.m_129359_(parts[2]));
            } catch (CommandSyntaxException e) {
                System.out.println("[host] bad tag: " + e.getMessage());
                return;
            }
        }
        player.m_150109_().f_35974_.set(player.m_150109_().f_35977_, stack);
    }

    /**
     * Right-click with the given hand (`use offhand` for the off hand): on a block, the Forge
     * event, then the held item, then the block's own menu; in the air, the held item.
     */
    public void use(InteractionHand hand) {
        BlockPos pos = lookedBlock();
        ItemStack held = player.m_21120_(hand);
        if (pos == null) {
            InteractionResultHolder<ItemStack> result = held.m_41720_().m_7203_(level, player, hand);
            System.out.println("[host] use in the air: " + result.getResult());
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos))) {
            return;
        }
        // The game asks the block first and the held item after, unless the player sneaks; here
        // the item goes first, and the block can only open its menu.
        if (!held.m_41619_()) {
            BlockHitResult hit = new BlockHitResult(pos, false);
            InteractionResult result = held.m_41720_().m_6225_(new UseOnContext(player, hand, hit));
            if (result.consumesAction()) {
                return;
            }
        }
        BlockState state = level.m_8055_(pos);
        MenuProvider provider = state.m_60750_(level, pos);
        if (provider != null) {
            player.m_5893_(provider);
        }
    }

    /** Left-click on the looked block (the Forge event; starting to break it is left out). */
    public void hit() {
        BlockPos pos = lookedBlock();
        if (pos != null) {
            MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos));
        }
    }

    /** The player breaks the looked block unless the break event is cancelled. */
    public void breakLooked() {
        BlockPos pos = lookedBlock();
        if (pos == null) {
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, player))) {
            System.out.println("[host] the block was not broken");
            return;
        }
        level.m_7471_(pos, false);
        System.out.println("[host] broke " + pos);
    }

    /** An explosion at the looked block destroys the blocks within 2 that the event leaves. */
    public void explode() {
        BlockPos centre = lookedBlock();
        if (centre == null) {
            return;
        }
        // The game traces rays and weighs blast resistance. Here every block in the 5 by 5 by 5
        // cube other than Blocks.f_50016_ is taken.
        List<BlockPos> affected = new ArrayList<>();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                for (int dz = -2; dz <= 2; dz++) {
                    BlockPos pos = new BlockPos(centre.m_123341_() + dx, centre.m_123342_() + dy, centre.m_123343_() + dz);
                    if (level.m_8055_(pos).m_60734_() != Blocks.f_50016_) {
                        affected.add(pos);
                    }
                }
            }
        }
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, affected));
        affected.forEach(pos -> level.m_7471_(pos, false));
        System.out.println("[host] the explosion destroyed " + affected.size() + " block(s)");
    }

    /** Prints the looked container's items, slot by slot. */
    public void show() {
        BlockPos pos = lookedBlock();
        Container container = pos == null ? null : containerAt(pos);
        if (container == null) {
            System.out.println("[host] no container looked at");
            return;
        }
        System.out.println("[host] " + level.m_8055_(pos).m_60734_().name() + " at " + pos + ":");
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            ItemStack stack = container.m_8020_(slot);
            if (!stack.m_41619_()) {
                System.out.println("  " + slot + ": " + stack);
            }
        }
    }

    public Container containerAt(BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60734_() instanceof ChestBlock chest) {
            return ChestBlock.m_51511_(chest, state, level, pos, true);
        }
        return level.m_7702_(pos) instanceof Container container ? container : null;
    }

    /**
     * Renders one frame with the mouse at the given place and prints what the level render drew,
     * then the open screen: its widgets, the text of the frame, and for a container screen the
     * items it showed, each with its place and the colours of a frame drawn around it.
     */
    public void screen(int[] mouse) {
        int draws = BufferUploader.drawCount;
        List<String> frame = client.renderFrame(mouse[0], mouse[1]);
        if (BufferUploader.drawCount > draws) {
            System.out.println("[level] " + (BufferUploader.drawCount - draws) + " buffer(s) drawn, the last with "
                    + BufferUploader.lastVertexCount + " vertices");
        }
        if (client.f_91080_ == null) {
            System.out.println("[screen] none");
            return;
        }
        System.out.println("[screen] " + client.f_91080_.getClass().getSimpleName());
        for (AbstractWidget widget : client.f_91080_.hostWidgets()) {
            System.out.println("  [" + widget.hostLabel() + "]");
        }
        String previous = null;
        for (String text : frame) {
            // Labels drawn twice (shadow, then text) are printed once.
            if (!text.equals(previous)) {
                System.out.println("  " + text);
            }
            previous = text;
        }
        if (!(client.f_91080_ instanceof AbstractContainerScreen<?>)) {
            return;
        }
        List<GuiGraphics.Drawn> drawn = GuiGraphics.lastFrameDrawn();
        for (int i = 0; i < drawn.size(); i++) {
            GuiGraphics.Drawn item = drawn.get(i);
            if (item.item() == null || item.item().m_41619_()) {
                continue;
            }
            // A frame drawn around the item afterwards has a bar across its whole width just above it.
            Set<String> framed = new LinkedHashSet<>();
            for (GuiGraphics.Drawn fill : drawn.subList(i + 1, drawn.size())) {
                if (fill.item() == null && fill.text() == null && fill.x1() <= item.x1() && fill.x2() >= item.x2()
                        && fill.y2() <= item.y1() && fill.y2() >= item.y1() - 2) {
                    framed.add(String.format("#%08X", fill.color()));
                }
            }
            ItemStack stack = item.item();
            System.out.println("  item at " + item.x1() + " " + item.y1() + ": " + stack + (stack.m_41782_() ? " " + stack.m_41783_() : "")
                    + (framed.isEmpty() ? "" : " (framed: " + String.join(" ", framed) + ")"));
        }
    }

    public void click(String label) {
        if (client.f_91080_ == null || client.f_91080_.hostClick(label) == null && !clickDrawnText(label)) {
            System.out.println("[host] nothing to click: " + label);
        }
    }

    /**
     * A control the screen draws itself (no widget) is clicked as a player would: at the middle of
     * its label, the one drawn last (on top) in a frame.
     */
    private boolean clickDrawnText(String label) {
        client.renderFrame(-1, -1);
        GuiGraphics.Drawn target = null;
        for (GuiGraphics.Drawn drawn : GuiGraphics.lastFrameDrawn()) {
            if (label.equals(drawn.text())) {
                target = drawn;
            }
        }
        if (target == null) {
            return false;
        }
        double x = (target.x1() + target.x2()) / 2.0D;
        double y = (target.y1() + target.y2()) / 2.0D;
        client.f_91080_.m_6375_(x, y, 0);
        client.f_91080_.m_6348_(x, y, 0);
        return true;
    }

    /**
     * `scroll <notches>`: the mouse wheel turned where the mouse is (up when positive); `drag x y`:
     * the left button pressed there, dragged to x y and released. Then half a second of frames,
     * 60 a second, as the game goes on drawing them: what eases settles.
     */
    public void mouse(String action, String rest, int[] xyz) {
        Screen screen = client.f_91080_;
        if (screen == null) {
            System.out.println("[host] no screen");
            return;
        }
        if ("scroll".equals(action)) {
            screen.m_6050_(mouse[0], mouse[1], Double.parseDouble(rest));
        } else {
            screen.m_6375_(mouse[0], mouse[1], 0);
            screen.m_7979_(xyz[0], xyz[1], 0, xyz[0] - mouse[0], xyz[1] - mouse[1]);
            screen.m_6348_(xyz[0], xyz[1], 0);
            mouse = xyz;
        }
        for (int i = 0; i < 30 && client.f_91080_ != null; i++) {
            client.renderFrame(mouse[0], mouse[1]);
            LockSupport.parkNanos(16_000_000L);
        }
    }

    public void type(String text) {
        if (client.f_91080_ == null || client.f_91080_.hostType(text) == null) {
            System.out.println("[host] no text box to type into");
        }
    }

    public void close() {
        if (client.f_91080_ != null) {
            client.f_91080_.m_7379_();
        }
    }

    /** Lists the items of a creative tab, e.g. cytetia:cytetia. */
    public void creative(String tabId) {
        CreativeModeTab tab = ForgeRegistries.CREATIVE_MODE_TABS.getValue(new ResourceLocation(tabId));
        if (tab == null) {
            System.out.println("[host] no such creative tab: " + tabId);
            return;
        }
        System.out.println("[host] " + tab.getDisplayName().getString() + ":");
        tab.getDisplayItems().forEach(stack -> System.out.println("  " + stack));
    }

    /**
     * What the game fires when the player logs out, dies, respawns or changes dimension; the
     * player stays dead from its death until it respawns.
     */
    public void playerEvent(String name) {
        switch (name) {
            case "logout" -> MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
            case "death" -> {
                player.alive = false;
                MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(player));
            }
            case "respawn" -> {
                player.alive = true;
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
            }
            case "dimension" -> MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player));
            default -> System.out.println("[host] events: logout, death, respawn, dimension");
        }
    }

    /**
     * Plays the BRR mod's part (with --mods=brr): "brr off" makes its API unavailable, "brr on"
     * available again, "brr <match id> <zone radius>" runs a match with a zone around the player.
     */
    public void brr(String args) {
        String[] parts = args.split("\\s+");
        if (parts.length < 2) {
            BRRAPI.setAvailable(!"off".equals(parts[0]));
            return;
        }
        BRRAPI.setMatch(true, Integer.parseInt(parts[0]));
        double radius = Double.parseDouble(parts[1]);
        BRRAPI.setZone(true, true, "minecraft:overworld", player.m_20182_().f_82479_, player.m_20182_().f_82481_, radius, radius);
    }

    /**
     * Plays another mod's call of CyteTiaAPI: the method's name, then its arguments after the
     * server ("api startMatch 42 player" takes the overload with the player). Returns the result.
     */
    public Object api(String line) {
        String[] a = line.split("\\s+");
        return switch (a[0]) {
            case "isAvailable" -> CyteTiaAPI.isAvailable();
            case "hasSimpleModeSupport" -> CyteTiaAPI.hasSimpleModeSupport();
            case "startMatch" -> a.length == 1 ? CyteTiaAPI.startMatch(server)
                    : a.length == 2 ? CyteTiaAPI.startMatch(server, Long.parseLong(a[1]))
                    : CyteTiaAPI.startMatch(server, Long.parseLong(a[1]), player);
            case "startMatchFromExternalController" ->
                    CyteTiaAPI.startMatchFromExternalController(server, a[1], Integer.parseInt(a[2]), Long.parseLong(a[3]));
            case "forceResetForExternalMatch" ->
                    CyteTiaAPI.forceResetForExternalMatch(server, a[1], Integer.parseInt(a[2]), Long.parseLong(a[3]));
            case "resetCrates" -> CyteTiaAPI.resetCrates(server);
            case "queueRefillCurrentMatch" -> CyteTiaAPI.queueRefillCurrentMatch(server);
            case "validate" -> CyteTiaAPI.validate(server);
            case "validateLoot" -> CyteTiaAPI.validateLoot(server);
            case "getStatus" -> CyteTiaAPI.getStatus(server);
            case "getStatusRecord" -> CyteTiaAPI.getStatusRecord(server);
            case "getStatusText" -> CyteTiaAPI.getStatusText(server).getString();
            default -> throw new IllegalArgumentException("no such API method: " + a[0]);
        };
    }

    private BlockPos lookedBlock() {
        return player.m_19907_(6.0D, 0.0F, false) instanceof BlockHitResult hit
                && hit.m_6662_() == BlockHitResult.Type.BLOCK ? hit.m_82425_() : null;
    }

    /** Chunks near the player load and far ones unload, as the game's view distance does. */
    private void updateLoadedChunks() {
        BlockPos at = player.m_20183_();
        // >> 4 floors, so -1 gives chunk -1 and 17 gives chunk 1. At VIEW_DISTANCE 4, a 9 by 9
        // square of chunks stays loaded, while the game takes its view distance from the server
        // settings.
        int cx = at.m_123341_() >> 4;
        int cz = at.m_123343_() >> 4;
        level.keepLoadedOnly(cx - VIEW_DISTANCE, cz - VIEW_DISTANCE, cx + VIEW_DISTANCE, cz + VIEW_DISTANCE);
    }

    private static int[] coordinates(String text) {
        String[] parts = text.trim().split("\\s+");
        int[] xyz = new int[3];
        for (int i = 0; i < 3 && i < parts.length; i++) {
            try {
                xyz[i] = Integer.parseInt(parts[i]);
            } catch (NumberFormatException e) {
                xyz[i] = 0;
            }
        }
        return xyz;
    }

    /**
     * Arguments: [game folder] [--mods=brr,tacz] [--op=N]. The game folder is run/ unless given.
     */
    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of("run");
        List<String> mods = List.of();
        int opLevel = 4;
        for (String arg : String.join(" ", args).trim().split("\\s+")) {
            if (arg.startsWith("--mods=")) {
                mods = Arrays.asList(arg.substring(7).split(","));
            } else if (arg.startsWith("--op=")) {
                opLevel = Integer.parseInt(arg.substring(5));
            } else if (!arg.isEmpty()) {
                gameDir = Path.of(arg);
            }
        }
        ExampleHost host = start(gameDir, opLevel, mods);
        System.out.println("[host] started in " + gameDir.toAbsolutePath() + "; type lines, quit to stop");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            System.out.println("> " + line);
            try {
                if (!host.handle(line)) {
                    return;
                }
            } catch (RuntimeException e) {
                // A mistyped line (such as "tick x") is reported and the session goes on.
                System.out.println("[host] " + e);
            }
        }
        host.stop();
    }
}
