// Stand-in host: the part of the loader (FML) that boots Mixin before any game class loads,
// applies the mod's mixin configs, constructs each @Mod class with its mod bus and posts
// RegisterPayloadHandlersEvent to that bus.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.invoke.MethodHandles;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.bytebuddy.agent.ByteBuddyAgent;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Loader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    /** Errors thrown while a class was being mixed; the JVM itself would drop them silently. */
    public static final List<Throwable> TRANSFORM_ERRORS = Collections.synchronizedList(new ArrayList<>());
    /** Classes that Mixin generates for each mixed class, by the mixed class's name. */
    private static final Map<String, Set<String>> GENERATED = new ConcurrentHashMap<>();
    private static IMixinTransformer transformer;
    private static boolean booted;

    private Loader() {}

    /** Boots Mixin and loads every mod on the class path; later calls do nothing. */
    public static synchronized void boot() throws Exception {
        if (booted) {
            return;
        }
        booted = true;
        String toml = new String(resource(MODS_TOML).readAllBytes(), StandardCharsets.UTF_8);
        bootMixin(values(toml, "config"));
        // The game classes that the mod's mixins target are loaded now, so a mixin that fails to
        // apply stops the boot.
        for (String target : List.of("net.minecraft.world.level.block.entity.HopperBlockEntity",
                "net.minecraft.world.inventory.HopperMenu", "net.minecraft.client.gui.screens.inventory.HopperScreen")) {
            Class<?> targetClass = Class.forName(target);
            // Inner classes of a mixin are generated under the target's name; the game's class
            // loader asks Mixin for them, here they are defined beside the target.
            for (String generated : GENERATED.getOrDefault(target, Set.of())) {
                MethodHandles.privateLookupIn(targetClass, MethodHandles.lookup()).defineClass(
                        transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), generated));
            }
        }
        if (!TRANSFORM_ERRORS.isEmpty()) {
            throw new IllegalStateException("mixins failed to apply", TRANSFORM_ERRORS.get(0));
        }
        for (String modId : values(toml, "modId")) {
            IEventBus modBus = BusBuilder.builder().build();
            modClass(modId).getConstructor(IEventBus.class).newInstance(modBus);
            modBus.post(new RegisterPayloadHandlersEvent());
        }
    }

    private static void bootMixin(List<String> configs) {
        System.setProperty("mixin.service", MixinHostService.class.getName());
        MixinBootstrap.init();
        configs.forEach(Mixins::addConfiguration);
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        MixinHostService.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
        transformer = MixinHostService.transformerFactory.createTransformer();
        ByteBuddyAgent.install().addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (name == null || !name.startsWith("net/minecraft/")) {
                    return null;
                }
                try {
                    String dotted = name.replace('/', '.');
                    byte[] mixed = transformer.transformClassBytes(dotted, dotted, bytes);
                    new ClassReader(mixed).accept(new ClassRemapper(null, new Remapper() {
                        @Override
                        public String map(String internalName) {
                            if (internalName.startsWith(name + "$Anonymous$")) {
                                GENERATED.computeIfAbsent(dotted, key -> new LinkedHashSet<>()).add(internalName.replace('/', '.'));
                            }
                            return internalName;
                        }
                    }), 0);
                    return mixed;
                } catch (Throwable t) {
                    TRANSFORM_ERRORS.add(t);
                    return null;
                }
            }
        });
    }

    /** The quoted values of every {@code key = "value"} line of the mods file. */
    private static List<String> values(String toml, String key) {
        List<String> found = new ArrayList<>();
        Matcher matcher = Pattern.compile("(?m)^\\s*" + key + "\\s*=\\s*\"([^\"]+)\"").matcher(toml);
        while (matcher.find()) {
            found.add(matcher.group(1));
        }
        return found;
    }

    /** Finds the class annotated {@code @Mod(modId)} beside the mods file, reading it without loading it. */
    private static Class<?> modClass(String modId) throws Exception {
        Path root = Path.of(Loader.class.getClassLoader().getResource(MODS_TOML).toURI()).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String[] annotated = new String[1];
                new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        if (!descriptor.equals("Lnet/neoforged/fml/common/Mod;")) {
                            return null;
                        }
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String name, Object value) {
                                annotated[0] = String.valueOf(value);
                            }
                        };
                    }
                }, ClassReader.SKIP_CODE);
                if (modId.equals(annotated[0])) {
                    String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                    return Class.forName(name.substring(0, name.length() - ".class".length()));
                }
            }
        }
        throw new ClassNotFoundException("no @Mod(\"" + modId + "\") class");
    }

    private static InputStream resource(String name) throws IOException {
        InputStream in = Loader.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            throw new IOException("missing " + name);
        }
        return in;
    }
}
