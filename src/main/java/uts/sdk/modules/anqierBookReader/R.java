package uts.sdk.modules.anqierBookReader;

public final class R {
    private R() {}
}
