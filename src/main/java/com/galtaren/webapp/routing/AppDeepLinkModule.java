package com.galtaren.webapp.routing;

import com.airbnb.deeplinkdispatch.DeepLinkModule;

/**
 * Collects the app's @DeepLink activities; DeepLinkDispatch's processor generates its loader.
 */
@DeepLinkModule
public class AppDeepLinkModule {
}
