/*
 * Receives the loader's completion together with its command id.
 */
package earth.rasull.forestgrass.affirmator.coverPack.coverPackDataLoader;

public interface ICoverPackDataLoaderListener {
  void onCoverPackDataUpdateFinished(int resultCmd);
}
