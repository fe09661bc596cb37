/*
 * Lets a pager page report whether it consumed a back press.
 */
package earth.rasull.forestgrass.affirmator.core.view;

public interface IPage
{
    public boolean onBackPressed();
}
