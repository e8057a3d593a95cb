package com.fenroza.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import in.netcore.smartechfcm.carousel.CarouselEventReceiver;
import in.netcore.smartechfcm.carousel.CarouselItem;
import in.netcore.smartechfcm.carousel.CarouselSetup;

import java.util.ArrayList;

/**
 * Singleton that builds and reposts a two-slot expanded carousel notification. Icon bitmaps,
 * smallIconRes and currentIndex are static. reset() clears some of them but never defaultIcon,
 * notificationColor or currentIndex.
 */
public class CarouselNotificationManager {
    /**
     * Every post and cancel uses this id, so each rebuild replaces the shown notification instead
     * of adding one. carouselState is reused only while its notificationId equals this id.
     */
    public int notificationId = 12345678;
    public boolean showImages = true;
    public CarouselSetup carouselState;

    // Carousel items
    public CarouselItem leftItem, rightItem;

    public ArrayList<CarouselItem> items;

    private RemoteViews remoteViews;
    private String leftTitle, leftDescription, rightTitle, rightDescription;
    private Bitmap leftImage, rightImage;
    public String leftLink, rightLink;
    public String title, message, carouselTitle, carouselContent;

    private static CarouselNotificationManager instance = null;
    /**
     * -1 means unset. setSmallIcon replaces it only after a successful decode, and
     * loadDefaultIcons fills it before posting.
     */
    static int smallIconRes = -1;
    public static Bitmap smallIconBitmap, largeIconBitmap, placeHolderBitmap;
    static Bitmap defaultIcon;
    public static int notificationColor, currentIndex;
    public String smallIconPath, largeIconPath, placeHolderPath;

    private NotificationCompat.Builder builder;
    Notification notification;
    public Context context;
    public String extraText;
    private String notificationType;

    private CarouselNotificationManager(Context context){
        this.context = context;
        builder = new NotificationCompat.Builder(context, "smartechFcmNotification");
    }

    /**
     * Keeps the first Context passed in for the life of the process; later contexts are ignored.
     * defaultIcon is decoded once, here.
     */
    public static CarouselNotificationManager getInstance(Context context){
        if(instance == null){
            synchronized (CarouselNotificationManager.class){
                if(instance == null) {
                    instance = new CarouselNotificationManager(context);
                    Drawable smallDrawable = context.getResources().getDrawable(TrackingHelper.getSmallIconId(context));
                    defaultIcon = BitmapUtils.drawableToBitmap(smallDrawable);
                }
            }
        }
        return instance;
    }

    public final CarouselNotificationManager setTitle(String title) {
        if (title != null)
            this.title = title;
        else
            Log.e("Carousel", "Null parameter");
        return this;
    }

    public final CarouselNotificationManager setSmallIcon(int iconId) {
        try{
            smallIconBitmap = BitmapFactory.decodeResource(context.getResources(),iconId);
        } catch (Exception e){
            smallIconBitmap = null;
            Log.e("Carousel","Unable to decode resource");
        }

        if (smallIconBitmap != null)
            smallIconRes = iconId;

        return this;
    }

    public final CarouselNotificationManager setLargeIcon(int iconId) {
        try {
            // After an exception the previous largeIconBitmap stays. A null decode clears it, and
            // loadDefaultIcons later substitutes defaultIcon.
            largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), iconId);
        } catch (Exception e) {
            Log.e("Carousel", "Unable to decode resource");
        }
        return this;
    }


    /**
     * Does nothing for a null or empty list. If any item has a non-empty imageUrl, display waits for the
     * loader's onLoadComplete. Otherwise images are hidden and the first pair is shown at once.
     */
    public final void showCarousel(String notificationType) {
        this.notificationType = notificationType;

        if (items != null && items.size() > 0) {
            int count = 0;
            boolean downloadImages = false;
            for (CarouselItem item : items) {
                if (!TextUtils.isEmpty(item.imageUrl)) {
                    downloadImages = true;
                    count++;
                }
            }

            if (downloadImages) {
                CarouselImageLoader carouselImageLoader = new CarouselImageLoader(context, items, count, new CarouselImageLoader.ImageLoadListener() {
                    @Override
                    public void onLoadComplete() {
                        showFromStart();
                    }
                });
                startLoadingImages(carouselImageLoader);
            } else {
                showImages = false;
                showFromStart();
            }
        }
    }

    // Starts loading with the first item that has an image URL
    private static void startLoadingImages(final CarouselImageLoader carouselImageLoader){
        if(carouselImageLoader.items != null && carouselImageLoader.items.size() > 0){
            for( int i = 0; i < carouselImageLoader.items.size(); i++ ){
                if(!TextUtils.isEmpty(carouselImageLoader.items.get(i).imageUrl)){
                    CarouselImageLoader.currentIndex = i;
                    carouselImageLoader.currentItem = carouselImageLoader.items.get(i);
                    carouselImageLoader.loadImage(carouselImageLoader.currentItem.imageUrl);
                    break;
                }
            }
        }
    }

    /**
     * Always restarts at index 0 and pairs items 0 and 1. A single item leaves the right slot
     * unbound.
     */
    private void showFromStart(){
        currentIndex = 0;
        if (items != null && items.size() > 0) {
            if(items.size() == 1)
                bindItems(items.get(currentIndex), null);
            else
                bindItems(items.get(currentIndex), items.get(currentIndex+1));
        }
    }

    /**
     * A null argument leaves that slot's previous item, text and image in place. Both item fields
     * are non-null afterwards, because carouselState stores them.
     */
    public final void bindItems(CarouselItem leftItem, CarouselItem rightItem) {
        if(this.leftItem == null)
            this.leftItem = new CarouselItem();
        if(this.rightItem == null)
            this.rightItem = new CarouselItem();

        if (leftItem != null) {
            this.leftItem = leftItem;
            leftTitle = leftItem.title;
            leftDescription = leftItem.description;
            leftImage = loadItemBitmap(leftItem);
            leftLink = leftItem.link;
        }

        if (rightItem != null) {
            this.rightItem = rightItem;
            rightTitle = rightItem.title;
            rightDescription = rightItem.description;
            rightImage = loadItemBitmap(rightItem);
            rightLink = rightItem.link;
        }

        buildNotification();
    }

    private void buildNotification(){

        if (items != null && items.size() > 0) {
            boolean notificationAlreadyBuilt = false;
            // With the same id the existing state is updated in place with only the new index and
            // pair. Its other fields keep their values from creation.
            if(carouselState != null && carouselState.notificationId == notificationId){
                carouselState.currentIndex = currentIndex;
                carouselState.leftItem = leftItem;
                carouselState.rightItem = rightItem;
                notificationAlreadyBuilt = true;
            }

            if (!notificationAlreadyBuilt){
                // The new state is made before loadDefaultIcons runs. Its icon paths and
                // smallIconRes therefore reflect only what callers set beforehand.
                carouselState = createCarouselState();
            }

            loadDefaultIcons();
            ensureDefaults();
            String pkg = context.getApplicationContext().getPackageName();
            remoteViews = new RemoteViews(pkg, CarouselResources.LayoutIds.layout_carousel);

            updateVisibility( remoteViews );
            bindContent(remoteViews);
            bindClickIntents(remoteViews);

            builder.setContentTitle(title).setContentText(message).setSmallIcon(smallIconRes).setLargeIcon(largeIconBitmap).setColor(notificationColor);

            Intent intent = new Intent(context, CarouselEventReceiver.class);
            Bundle bundle = new Bundle();
            // Request code 48 keeps this intent apart from the 44–47 view intents. Under
            // FLAG_UPDATE_CURRENT, a shared code would overwrite their extras.
            bundle.putInt("carouselItemClicked", 48);
            bundle.putParcelable("in.netcore.smartechfcm.CAROUSEL_SET_UP_KEY", carouselState);
            intent.putExtras(bundle);

            PendingIntent pi = PendingIntent.getBroadcast(context, 48, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pi);

            notification = builder.build();

            notification.bigContentView = remoteViews;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // On Android O and later the channel id must match the one given to the builder in the
            // constructor, or the post is not shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String NOTIFICATION_CHANNEL_ID ="smartechFcmNotification";
                String channelName = "SdkNotification";
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription( "smartechSdkNotification" );
                notificationManager.createNotificationChannel( notificationChannel );
            }
            notificationManager.notify(notificationId, notification);
        } else {
            Log.e("Carousel","Empty item array or of length less than 2");
        }
    }

    /**
     * Tries loadBitmap(imagePath, imageName) when both are non-empty, then placeHolderBitmap, then defaultIcon.
     * Returns null for a null item or when all of these are missing.
     */
    private static Bitmap loadItemBitmap(CarouselItem item){
        Bitmap bitmap = null;
        if(item!=null) {
            if (!TextUtils.isEmpty(item.imageName) && !TextUtils.isEmpty(item.imagePath)) {
                bitmap = BitmapUtils.loadBitmap(item.imagePath, item.imageName);
                if(bitmap!=null)
                    return bitmap;
            }

            if (placeHolderBitmap != null)
                bitmap = placeHolderBitmap;
            else if(defaultIcon!=null)
                bitmap = defaultIcon;
        }

        return bitmap;

    }

    private void updateVisibility( RemoteViews remoteViews ) {
        // Arrows appear only with three or more items, since two items fit both slots at once. A
        // single item also hides the right slot.
        if( items.size() < 3 ) {
            remoteViews.setViewVisibility( CarouselResources.ViewIds.ivArrowLeft, View.GONE );
            remoteViews.setViewVisibility( CarouselResources.ViewIds.ivArrowRight, View.GONE );
        } else {
            remoteViews.setViewVisibility( CarouselResources.ViewIds.ivArrowLeft, View.VISIBLE );
            remoteViews.setViewVisibility( CarouselResources.ViewIds.ivArrowRight, View.VISIBLE );
        }
        if( items.size() < 2 )
            remoteViews.setViewVisibility( CarouselResources.ViewIds.llRightItemLayout, View.GONE );
        else
            remoteViews.setViewVisibility( CarouselResources.ViewIds.llRightItemLayout, View.VISIBLE );

        if(TextUtils.isEmpty(carouselContent))
            remoteViews.setViewVisibility( CarouselResources.ViewIds.tvCarouselContent, View.GONE );
        else
            remoteViews.setViewVisibility( CarouselResources.ViewIds.tvCarouselContent, View.VISIBLE );
        if(TextUtils.isEmpty(carouselTitle))
            remoteViews.setViewVisibility( CarouselResources.ViewIds.tvCarouselTitle, View.GONE );
        else
            remoteViews.setViewVisibility( CarouselResources.ViewIds.tvCarouselTitle, View.VISIBLE );

        if(TextUtils.isEmpty(leftTitle))
            remoteViews.setViewVisibility( CarouselResources.ViewIds.tvLeftTitleText, View.GONE );
        else
            remoteViews.setViewVisibility( CarouselResources.ViewIds.tvLeftTitleText, View.VISIBLE );
        if(TextUtils.isEmpty(leftDescription))
            remoteViews.setViewVisibility( CarouselResources.ViewIds.tvLeftDescriptionText, View.GONE );
        else
            remoteViews.setViewVisibility( CarouselResources.ViewIds.tvLeftDescriptionText, View.VISIBLE );

        if(TextUtils.isEmpty(rightTitle))
            remoteViews.setViewVisibility( CarouselResources.ViewIds.tvRightTitleText, View.GONE );
        else
            remoteViews.setViewVisibility( CarouselResources.ViewIds.tvRightTitleText, View.VISIBLE );
        if(TextUtils.isEmpty(rightDescription))
            remoteViews.setViewVisibility( CarouselResources.ViewIds.tvRightDescriptionText, View.GONE );
        else
            remoteViews.setViewVisibility( CarouselResources.ViewIds.tvRightDescriptionText, View.VISIBLE );

        if(!showImages){
            remoteViews.setViewVisibility( CarouselResources.ViewIds.ivImageLeft, View.GONE );
            remoteViews.setViewVisibility( CarouselResources.ViewIds.ivImageRight, View.GONE );
        }else{
            remoteViews.setViewVisibility( CarouselResources.ViewIds.ivImageLeft, View.VISIBLE );
            remoteViews.setViewVisibility( CarouselResources.ViewIds.ivImageRight, View.VISIBLE );
        }

    }

    /**
     * An empty title falls back to the app label. carouselTitle and carouselContent are never null
     * after this.
     */
    private void ensureDefaults() {
        if(TextUtils.isEmpty(title)) {
            String appName = BitmapUtils.getAppLabel(context);
            setTitle(appName);
        }

        if( carouselTitle == null ) carouselTitle = "";
        if( carouselContent == null ) carouselContent = "";
    }

    /**
     * defaultIcon is decoded again only if it is still null. smallIconRes tries the PackageManager
     * lookup first, then ApplicationInfo.icon if that gave -1.
     */
    private void loadDefaultIcons(){
        if(defaultIcon!=null){
            if(largeIconBitmap == null) largeIconBitmap = defaultIcon;
            if(placeHolderBitmap == null) placeHolderBitmap = defaultIcon;
        }
        else{
            defaultIcon = BitmapFactory.decodeResource(context.getResources(),TrackingHelper.getSmallIconId(context));
            if(largeIconBitmap == null) largeIconBitmap = defaultIcon;
            if(placeHolderBitmap == null) placeHolderBitmap = defaultIcon;
        }

        if(smallIconRes<0)
            smallIconRes = BitmapUtils.getAppIconRes(context);
        if(smallIconRes<0)
            smallIconRes = context.getApplicationInfo().icon;

    }

    private void bindContent( RemoteViews remoteViews ) {

        if(leftImage!=null)
            remoteViews.setImageViewBitmap(CarouselResources.ViewIds.ivImageLeft, leftImage);
        if(rightImage!=null)
            remoteViews.setImageViewBitmap(CarouselResources.ViewIds.ivImageRight, rightImage);
        remoteViews.setImageViewBitmap(CarouselResources.ViewIds.ivCarouselAppIcon, largeIconBitmap );

        remoteViews.setTextViewText( CarouselResources.ViewIds.tvCarouselTitle, carouselTitle );
        remoteViews.setTextViewText( CarouselResources.ViewIds.tvCarouselContent, carouselContent );

        remoteViews.setTextViewText( CarouselResources.ViewIds.tvRightTitleText, rightTitle );
        remoteViews.setTextViewText( CarouselResources.ViewIds.tvRightDescriptionText, rightDescription );

        remoteViews.setTextViewText( CarouselResources.ViewIds.tvLeftTitleText, leftTitle );
        remoteViews.setTextViewText( CarouselResources.ViewIds.tvLeftDescriptionText, leftDescription );

    }

    /**
     * Codes 44–47 keep the four PendingIntents distinct and also serve as the clicked value in
     * their extras.
     */
    private void bindClickIntents(RemoteViews remoteViews) {
        PendingIntent rightArrowPendingIntent = createClickIntent(45);
        remoteViews.setOnClickPendingIntent(CarouselResources.ViewIds.ivArrowRight, rightArrowPendingIntent);

        PendingIntent leftArrowPendingIntent = createClickIntent(44);
        remoteViews.setOnClickPendingIntent(CarouselResources.ViewIds.ivArrowLeft, leftArrowPendingIntent);

        PendingIntent rightItemPendingIntent = createClickIntent(47);
        remoteViews.setOnClickPendingIntent(CarouselResources.ViewIds.llRightItemLayout, rightItemPendingIntent);

        PendingIntent leftItemPendingIntent = createClickIntent(46);
        remoteViews.setOnClickPendingIntent(CarouselResources.ViewIds.llLeftItemLayout, leftItemPendingIntent);
    }

    private PendingIntent createClickIntent( int requestCode ) {
        Intent intent = new Intent(context, CarouselEventReceiver.class);
        Bundle bundle=new Bundle();
        bundle.putInt("carouselItemClicked", requestCode);
        bundle.putParcelable("in.netcore.smartechfcm.CAROUSEL_SET_UP_KEY", carouselState);
        intent.putExtras(bundle);
        return PendingIntent.getBroadcast(context, requestCode,intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private CarouselSetup createCarouselState() {
        saveIconPaths();
        return new CarouselSetup(
                items, title, message, carouselTitle, carouselContent, notificationId, currentIndex, smallIconPath,
                smallIconRes, largeIconPath, placeHolderPath, leftItem, rightItem, showImages
        );
    }

    /**
     * Each icon overwrites a fixed file name, so only the latest is kept. A path stays unchanged
     * when its bitmap is null and becomes null when saving fails.
     */
    private void saveIconPaths(){
        if (smallIconBitmap != null) {
            smallIconPath = BitmapUtils.saveBitmapToDir(context, smallIconBitmap, "smallIconCarousel");
        }

        if (largeIconBitmap != null) {
            largeIconPath = BitmapUtils.saveBitmapToDir(context, largeIconBitmap, "largeIconCarousel");
        }

        if (placeHolderBitmap != null) {
            placeHolderPath = BitmapUtils.saveBitmapToDir(context, placeHolderBitmap, "placeHolderIconCarousel");
        }
    }

    /**
     * Runs only when items is non-null. The list is cleared in place, so any holder of the same
     * list sees it empty.
     */
    public final CarouselNotificationManager reset() {
        if (items != null) {
            items.clear();
            smallIconRes = -1;
            showImages = true;
            smallIconBitmap = null;smallIconPath = null;largeIconBitmap = null;placeHolderPath = null;placeHolderBitmap = null;
            message = null;title = null;carouselContent = null;carouselTitle = null;
            carouselState = null;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
        }
        return this;
    }

    /**
     * A blank path opens the app's launch activity. NEW_TASK is needed because context need not be
     * an Activity. Any failure is caught, including a missing launch intent or a null
     * notificationType, and reset() always runs.
     */
    public final void openLink(String path){
        Intent intent;
        try{
            if (path != null && !path.trim().isEmpty()) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
            } else {
                String pkg = context.getPackageName();
                intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // The "smartech_test_pn" type opens without being tracked.
            if(!notificationType.equals("smartech_test_pn"))
                TrackingHelper.markNotificationOpened(context, notificationType, path);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            reset();
        }
    }

}
