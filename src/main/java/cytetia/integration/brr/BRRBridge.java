/*
 * Calls the optional brr mod's API class only by reflection: no brr type is imported, so this code
 * links without that mod present. The public checks build on each other. isLoaded asks Forge's mod
 * list, and isApiAvailable also needs the API's isAvailable to return true. The match query and
 * the snapshot query each check isApiAvailable first. Every call goes through invoke, which looks
 * the class and method up by name each time and logs any failure before returning null, and the
 * typed wrappers turn that null into false or a null tag.
 */
package cytetia.integration.brr;

import cytetia.CyteTiaMod;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.ModList;

public final class BRRBridge {
    /**
     * Resolved by name at runtime on every call; if the class is not found, every query gives
     * false or an unavailable snapshot.
     */
    private static final String API = "brr.api.BRRAPI";

    private BRRBridge() {}

    public static boolean isLoaded() {
        return ModList.get().isLoaded("brr");
    }

    public static boolean isApiAvailable() {
        return isLoaded() && invokeBoolean("isAvailable", new Class<?>[0]);
    }

    public static boolean isMatchRunning(MinecraftServer server) {
        return isApiAvailable() && invokeBoolean("isMatchRunning", new Class<?>[]{MinecraftServer.class}, server);
    }

    public static BRRZoneSnapshot getZoneSnapshot(MinecraftServer server) {
        if (!isApiAvailable()) {
            // Separates a mod that is absent from a mod that is present but whose API did not
            // answer true.
            return BRRZoneSnapshot.unavailable(isLoaded() ? "BRR API missing" : "BRR not found");
        }
        CompoundTag tag = invokeTag("getZoneSnapshot", new Class<?>[]{MinecraftServer.class}, server);
        // A null tag from a failed call becomes an unavailable snapshot inside from.
        return BRRZoneSnapshot.from(tag);
    }

    private static CompoundTag invokeTag(String name, Class<?>[] parameterTypes, Object... args) {
        Object value = invoke(name, parameterTypes, args);
        return value instanceof CompoundTag tag ? tag : null;
    }

    private static boolean invokeBoolean(String name, Class<?>[] parameterTypes, Object... args) {
        Object value = invoke(name, parameterTypes, args);
        // Only a Boolean true counts; false, null from a failure, or a non-Boolean return all give
        // false.
        return value instanceof Boolean bool && bool;
    }

    private static Object invoke(String name, Class<?>[] parameterTypes, Object... args) {
        try {
            // getMethod only finds a public method whose parameter types match this array exactly.
            Method method = Class.forName(API).getMethod(name, parameterTypes);
            // A null receiver means only static API methods can be invoked; args must line up with
            // parameterTypes.
            Object value = method.invoke(null, args);
            // A void method yields the marker void.class instead of null, so a successful void
            // call stays distinct from the null failure result.
            return method.getReturnType() == void.class ? void.class : value;
        } catch (ClassNotFoundException ignored) {
            // Log levels differ by case: a missing class at debug, a missing method at info, and
            // an access failure or an exception thrown inside the method at warn with the
            // exception.
            CyteTiaMod.LOGGER.debug("BRR integration: API class not found");
        } catch (NoSuchMethodException ignored) {
            CyteTiaMod.LOGGER.info("BRR integration: method {} not found", name);
        } catch (IllegalAccessException | InvocationTargetException exception) {
            CyteTiaMod.LOGGER.warn("BRR integration: method {} failed", name, exception);
        }
        return null;
    }
}
