// Stand-in for the ad service's SDK ad request: an empty request made by its Builder.
package com.yandex.mobile.ads.common;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
