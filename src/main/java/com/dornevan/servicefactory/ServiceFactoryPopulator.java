/*
 * Registers the default services on a new ServiceFactory. The screen and image-fetch managers are
 * keyed by their interfaces and ImageManager by its own class, all three built through a
 * Context-taking constructor, while the audio manager uses Instantiator. Those three are cached
 * after their first non-null build, so later Context arguments are ignored.
 */
package com.dornevan.servicefactory;

import com.dornevan.audio.AudioManager;
import com.dornevan.audio.interfaces.IAudioManager;
import com.dornevan.managers.ImageFetchManager;
import com.dornevan.managers.ImageManager;
import com.dornevan.managers.ScreenManager;
import com.dornevan.managers.interfaces.IImageFetchManager;
import com.dornevan.managers.interfaces.IScreenManager;

public final class ServiceFactoryPopulator {
    public static void populate(ServiceFactory serviceFactory) {
        serviceFactory
                .addService(IScreenManager.class, new ContextInstantiator<>(ScreenManager.class));
        serviceFactory
                .addService(IImageFetchManager.class,
                        new ContextInstantiator<>(ImageFetchManager.class));
        serviceFactory
                .addService(ImageManager.class, new ContextInstantiator<>(ImageManager.class));
        serviceFactory
                .addService(IAudioManager.class, new Instantiator<>(AudioManager.class));
    }
}
