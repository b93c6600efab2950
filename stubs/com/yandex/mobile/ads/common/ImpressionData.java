// Stand-in for the ad service's SDK impression data: never produced here, as no ad is shown.
package com.yandex.mobile.ads.common;

public interface ImpressionData {
}
