package uts.sdk.modules.anqierNativeVideo;

public final class R {
    private R() {}
}
