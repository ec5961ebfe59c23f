// Stand-in for Minecraft's DataProvider: run by the data run.
package net.minecraft.data;

import java.io.IOException;

public interface DataProvider {
    void run() throws IOException;
}
