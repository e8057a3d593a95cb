/*
 * Handles carousel notification broadcasts by reading a click code and a parcelled CarouselSetup
 * from the intent extras and acting on the CarouselNotificationManager singleton. If the manager
 * holds no carousel state, or holds state for another notification id, the loop first reloads the
 * manager's fields and shared static values from the setup. Codes 44 and 45 move currentIndex back
 * or forward by a pair, wrapping around, and rebind two items. Codes 46 and 47 open the left or
 * right link, and 48 opens the extra text and then resets the manager. Missing extras, a missing
 * setup, a non-positive code or any other code does nothing.
 */
package in.netcore.smartechfcm.carousel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fenroza.app.BitmapUtils;
import com.fenroza.app.CarouselNotificationManager;
import com.fenroza.app.TrackingHelper;

public class CarouselEventReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // getInt returns 0 when the key is absent, so a missing click code fails the clickCode
            // > 0 check and the broadcast is ignored.
            int clickCode = extras.getInt("carouselItemClicked");
            CarouselSetup carouselSetup = (CarouselSetup) extras.getParcelable("in.netcore.smartechfcm.CAROUSEL_SET_UP_KEY");
            if (clickCode > 0 && carouselSetup != null) {
                // The manager is shared across broadcasts, and its instance fields and several
                // static fields carry the carousel from one click to the next.
                CarouselNotificationManager manager = CarouselNotificationManager.getInstance(context);
                // The loop runs at most twice: a mismatched notification clears carouselState and
                // loops once, then the null-state branch reloads and the switch returns on every
                // path.
                while (true) {
                    // Rebuilds the manager from the parcelled setup; currentIndex and
                    // notificationColor are static, so they belong to the class rather than to
                    // this instance.
                    if (manager.carouselState == null) {
                        manager.items = carouselSetup.items;
                        manager.title = carouselSetup.title;
                        manager.message = carouselSetup.message;
                        manager.carouselTitle = carouselSetup.carouselTitle;
                        manager.carouselContent = carouselSetup.carouselContent;
                        manager.notificationId = carouselSetup.notificationId;
                        CarouselNotificationManager.currentIndex = carouselSetup.currentIndex;
                        CarouselNotificationManager.notificationColor = carouselSetup.notificationColor;
                        manager.smallIconPath = carouselSetup.smallIconPath;
                        manager.largeIconPath = carouselSetup.largeIconPath;
                        manager.placeHolderPath = carouselSetup.placeHolderPath;
                        manager.leftItem = carouselSetup.leftItem;
                        manager.rightItem = carouselSetup.rightItem;
                        manager.showImages = carouselSetup.showImages;
                        // A bitmap is decoded only when its matching path is present; otherwise
                        // the static bitmap keeps whatever value it already had.
                        if (manager.smallIconPath != null) {
                            CarouselNotificationManager.smallIconBitmap = BitmapUtils.drawableToBitmap(manager.context.getResources().getDrawable(TrackingHelper.getSmallIconId(manager.context)));
                        }
                        if (manager.largeIconPath != null) {
                            CarouselNotificationManager.largeIconBitmap = BitmapUtils.drawableToBitmap(manager.context.getResources().getDrawable(TrackingHelper.getSmallIconId(manager.context)));
                        }
                        if (manager.placeHolderPath != null) {
                            CarouselNotificationManager.placeHolderBitmap = BitmapUtils.drawableToBitmap(manager.context.getResources().getDrawable(TrackingHelper.getSmallIconId(manager.context)));
                        }
                    } else if (manager.carouselState != null && manager.notificationId != carouselSetup.notificationId) {
                        // The cached state belongs to another notification: drop it and reload from the setup
                        manager.carouselState = null;
                        continue;
                    }

                    switch (clickCode) {
                        // Show the previous pair of items, wrapping around
                        case 44:
                            // The guard only checks that currentIndex is in range; the pair
                            // arithmetic below also expects the list to hold at least two items.
                            if (manager.items != null && manager.items.size() > CarouselNotificationManager.currentIndex) {
                                switch (CarouselNotificationManager.currentIndex) {
                                    // From the first pair, wrap to the last two: with 6 items the
                                    // index becomes 4, and items 4 and 5 are shown.
                                    case 0:
                                        CarouselNotificationManager.currentIndex = manager.items.size() - 2;
                                        manager.bindItems(manager.items.get(CarouselNotificationManager.currentIndex), manager.items.get(CarouselNotificationManager.currentIndex + 1));
                                        return;
                                    // With 6 items and index 1, the index becomes 5, and item 5 is
                                    // paired with item 0.
                                    case 1:
                                        CarouselNotificationManager.currentIndex = manager.items.size() - 1;
                                        manager.bindItems(manager.items.get(CarouselNotificationManager.currentIndex), manager.items.get(0));
                                        return;
                                    // Otherwise step back by two: index 4 becomes 2, showing items
                                    // 2 and 3.
                                    default:
                                        CarouselNotificationManager.currentIndex -= 2;
                                        manager.bindItems(manager.items.get(CarouselNotificationManager.currentIndex), manager.items.get(CarouselNotificationManager.currentIndex + 1));
                                        return;
                                }
                            }
                            return;
                        // Show the next pair of items, wrapping around
                        case 45:
                            if (manager.items != null && manager.items.size() > CarouselNotificationManager.currentIndex) {
                                // Branches on how many items remain from currentIndex to the end
                                // of the list.
                                switch (manager.items.size() - CarouselNotificationManager.currentIndex) {
                                    // Only the last item remains: with 6 items and index 5, jump
                                    // to index 1 and show items 1 and 2.
                                    case 1:
                                        CarouselNotificationManager.currentIndex = 1;
                                        manager.bindItems(manager.items.get(CarouselNotificationManager.currentIndex), manager.items.get(CarouselNotificationManager.currentIndex + 1));
                                        return;
                                    // The last pair is showing: with 6 items and index 4, restart
                                    // at 0 with items 0 and 1.
                                    case 2:
                                        CarouselNotificationManager.currentIndex = 0;
                                        manager.bindItems(manager.items.get(0), manager.items.get(1));
                                        return;
                                    // Three items remain: with 7 items and index 4, the index
                                    // becomes 6, and the last item is paired with item 0.
                                    case 3:
                                        CarouselNotificationManager.currentIndex = CarouselNotificationManager.currentIndex + 2;
                                        manager.bindItems(manager.items.get(CarouselNotificationManager.currentIndex), manager.items.get(0));
                                        return;
                                    // Four or more items remain: with 6 items, index 0 becomes 2,
                                    // showing items 2 and 3.
                                    default:
                                        CarouselNotificationManager.currentIndex = CarouselNotificationManager.currentIndex + 2;
                                        manager.bindItems(manager.items.get(CarouselNotificationManager.currentIndex), manager.items.get(CarouselNotificationManager.currentIndex + 1));
                                        return;
                                }
                            }
                            return;
                        // Opens whatever leftLink the manager already holds, since the setup
                        // copied above carries no links.
                        case 46:
                            manager.openLink(manager.leftLink);
                            return;
                        case 47:
                            manager.openLink(manager.rightLink);
                            return;
                        // reset runs only after openLink succeeds; if openLink throws, reset is
                        // skipped and the exception is logged instead.
                        case 48:
                            try {
                                manager.openLink(manager.extraText);
                                manager.reset();
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("Carousel", "Unable to send notification's pendingIntent");
                                return;
                            }
                        // Unknown click codes are ignored.
                        default:
                            return;
                    }
                }
            }
        }
    }
}
