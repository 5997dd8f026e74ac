/*
 * Holds one process-wide instance with settings, card pack, score view class and sound resource
 * ids. setInstance fails if an instance exists, while setIfNull keeps the first; both reject null
 * and are synchronized.
 */
package hr.talravo.xmg;

public class MgModule {

    public static volatile MgModule instance;
    public MgSettings settings;
    public MgCardsPack pack = null;
    public Class scoreViewClass = null;

    public int badId = 0;
    public int goodId = 0;

    public static synchronized void setInstance(MgModule newInstance) {

        if (newInstance == null)
            throw new IllegalArgumentException("newInstance must not be null.");

        if (instance != null)
            throw new IllegalStateException("Singleton instance already exists.");

        instance = newInstance;
    }

    public static synchronized void setIfNull(MgModule newInstance) {

        if (newInstance == null)
            throw new IllegalArgumentException("newInstance must not be null.");

        if (instance == null)
            instance = newInstance;
    }
}
