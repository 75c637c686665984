package com.torrotix.commons.tests.collections;

import static org.testng.Assert.*;

import com.torrotix.commons.util.Case;
import com.torrotix.commons.util.environment.Environment;
import java.util.*;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class EnvironmentTest {
    /**
     * Builds a HashMap from alternating keys and values; an odd count throws on the missing value.
     */
    static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void caseInsensitiveEnvironmentUpdatesByAnyCaseOfAName() {
        Map<String, String> init = map("PATH", "/bin", "HOME", "/root");
        Environment env = Environment.create(Case.INSENSITIVE, init);
        // Changed after create, to show the environment copied init rather than wrapping it.
        init.put("X", "y");
        // Snapshot taken before the updates; it must keep the original two entries.
        Map<String, String> snap = env.toImmutableMap();
        // In an insensitive environment "Path" removes the entry stored as "PATH".
        env.update(m -> { m.put("LANG", "C"); m.remove("Path"); });
        assertNull(env.get("PATH"));
        env.update(m -> m.put("PATH", "/usr/bin"));
        assertEquals(env.get("path"), "/usr/bin");
        assertEquals(env.get("Lang"), "C");
        assertNull(env.get("X"));
        assertEquals(snap, map("PATH", "/bin", "HOME", "/root"));
        // Names keep the case they were last put with.
        assertEquals(env.toMap(), map("PATH", "/usr/bin", "HOME", "/root", "LANG", "C"));
        assertEquals(env.getCaseSensitivity(), Case.INSENSITIVE);
    }

    @Test
    public void caseSensitiveEnvironmentKeepsNamesApart() {
        Environment env = Environment.create(Case.SENSITIVE, map("PATH", "/bin"));
        assertNull(env.get("path"));
        // Here "Path" is a new name beside "PATH", and removing "path" finds nothing.
        env.update(m -> { m.put("Path", "x"); m.remove("path"); });
        assertEquals(env.toMap(), map("PATH", "/bin", "Path", "x"));
        assertEquals(env.getCaseSensitivity(), Case.SENSITIVE);
    }

    @DataProvider
    public Object[][] cases() {
        return new Object[][] {{Case.SENSITIVE}, {Case.INSENSITIVE}};
    }

    @Test(dataProvider = "cases")
    public void nullsAreRefusedAndLeaveTheState(Case c) {
        Environment env = Environment.create(c, map("A", "1"));
        // The valid put before the null one is undone too: a refused update commits nothing, and
        // neither does the removal below.
        assertThrows(IllegalArgumentException.class, () -> env.update(m -> { m.put("B", "2"); m.put(null, "v"); }));
        assertThrows(IllegalArgumentException.class, () -> env.update(m -> { m.remove("A"); m.put("K", null); }));
        assertThrows(IllegalArgumentException.class, () -> env.get(null));
        assertThrows(IllegalArgumentException.class, () -> env.toMap().put("K", null));
        assertThrows(IllegalArgumentException.class, () -> Environment.create(c, map("K", null)));
        assertEquals(env.toMap(), map("A", "1"));
    }

    @Test(dataProvider = "cases")
    public void copiesAreIndependent(Case c) {
        Environment env = Environment.create(c, map("A", "1"));
        Environment copy = env.copy();
        // toMap() gives a separate map; changing it leaves env alone.
        Map<String, String> m = env.toMap();
        m.put("M", "m");
        copy.update(u -> u.put("B", "2"));
        assertEquals(env.toMap(), map("A", "1"));
        assertEquals(copy.toMap(), map("A", "1", "B", "2"));
        assertEquals(copy.getCaseSensitivity(), c);
        // Only the insensitive copy finds "A" by "a".
        assertEquals(copy.get("a"), c == Case.INSENSITIVE ? "1" : null);
        Map<String, String> target = new TreeMap<>(map("Z", "z"));
        // copyTo replaces the target's content, so the existing "Z" entry is gone.
        env.copyTo(target);
        assertEquals(target, map("A", "1"));
    }

    @Test
    public void systemAndGlobalEnvironments() {
        Environment sys = Environment.createFromSystem();
        assertEquals(sys.toMap(), System.getenv());
        assertEquals(sys.getCaseSensitivity(), Case.getSystemCaseSensitivity());
        Environment global = Environment.getGlobalInstance();
        assertSame(Environment.getGlobalInstance(), global);
        assertEquals(global.get("PATH"), System.getenv("PATH"));
        // Starts from the global instance but is a separate object whose updates do not reach it.
        Environment mine = Environment.createFromGlobalInstance();
        assertNotSame(mine, global);
        mine.update(m -> m.put("COLL_TEST_ONLY", "1"));
        assertNull(global.get("COLL_TEST_ONLY"));
        assertEquals(mine.get("PATH"), System.getenv("PATH"));
    }
}
