/*
 * Hooks the entity tag provider into the client data-gathering event, so the data run writes its
 * tags.
 */
package com.calrevio.mobhorde.datagen;

import net.neoforged.neoforge.data.event.GatherDataEvent;

public class DataGenerators {
    public static void gatherData(GatherDataEvent.Client event) {
        event.createProvider(MobHordeEntityTagsProvider::new);
    }
}
