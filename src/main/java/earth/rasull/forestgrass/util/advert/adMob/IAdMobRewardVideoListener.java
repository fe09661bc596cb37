/*
 * Single-method callback interface for reporting a rewarded video result.
 */
package earth.rasull.forestgrass.util.advert.adMob;

public interface IAdMobRewardVideoListener {
    void onRewardedVideoResult();
}
