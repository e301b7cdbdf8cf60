/*
 * Keeps the app's cached state in the preferences store that PreferenceCenter returns from
 * getPreferences(). Tokens, flags, ids and coordinates are stored as primitives, and lists or
 * single objects are stored as JSON text written and read by one Gson instance. Every setter opens
 * an editor, writes one key and commits it, and every getter reads with a fixed default instead of
 * failing when the key is absent. Most keys are the constants below, but message, pay-auth and
 * bonus entries use keys chosen by the caller.
 */
package com.pelretor.homeLife.app;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelretor.homeLife.data.Activities;
import com.pelretor.homeLife.data.Banner;
import com.pelretor.homeLife.data.Bulletin;
import com.pelretor.homeLife.data.CityServiceItem;
import com.pelretor.homeLife.data.MoneyItem;
import com.pelretor.homeLife.data.NewProduct;
import com.pelretor.homeLife.data.Product;
import com.pelretor.homeLife.data.User;
import com.pelretor.homeLife.data.UserMessage;
import com.pelretor.homeLife.data.Village;
import com.pelretor.homeLife.data.VillageAddress;
import com.pelretor.homeLife.datareturn.NewActivity;

import java.lang.reflect.Type;
import java.util.List;

import cyrarex.android.app.extend.PreferenceCenter;

/**
 * AppCenterManager.createPreferenceCenter creates the instance, so it is tied to the app's center
 * manager.
 */
public class AppPreferenceCenter extends PreferenceCenter
{
    /**
     * These strings are the names actually written to storage, so renaming one means values saved
     * under the old name are no longer read.
     */
    private final static String USER_TOKEN = "userToken";
    private final static String USER_INFO = "userinfo";
    private final static String VILLAGE_NAME = "villageName";
    private final static String VILLAGE_INFO = "villageInfo";
    private final static String VILLAGE_LIST_SIEZ = "villageListSize";
    private final static String PRODUCT_INFO = "product";
    private final static String NEW_PRODUCT_INFO = "new_product";
    private final static String GOODS_INFO = "goods";
    private final static String VILLAGE_ID = "villageId";
    private final static String VILLAGE_ADDRESS = "address";

    /**
     * Coordinates under these two keys are stored as the long bit patterns of doubles, not as
     * floats.
     */
    private final static String LOCATION_LATITUDE = "latitude";
    private final static String LOCATION_LONGITUDE = "longitude";
    private final static String KEY_SAVE_USERPASS = "password";
    private final static String STARTAPPIMAGE = "start_image";
    private final static String IS_FAILED_SHOWED = "is_failed_showed";
    private final static String UPDATE_TIME = "update_time";
    private final static String IS_FIRST_START = "isFirstStart";
    private final static String IS_FIRST_START_PAY = "isFirstStartPay";
    private final static String BANNER_INFO = "bannerInfo";
    private final static String NOTICE_INFO = "noticeInfo";
    private final static String FINANCE_INFO = "finance_info";
    private final static String ACTIVITIES_INFO = "activitiesinfo";
    private final static String NEW_ACTIVITIES_INFO = "newactivitiesinfo";
    private final static String CITY_SERVICE_INFO = "city_service";

    /**
     * Created once in the constructor and shared by every JSON setter and getter, so writing and
     * reading use the same Gson configuration.
     */
    private Gson gson;

    public AppPreferenceCenter(final AppCenterManager manager)
    {
        super(manager);

        gson = new Gson();
    }

    /**
     * 存储消息（list 转为 json 方式存储）
     **/
    public void setMsgToSharePre(String key, List<UserMessage> lists)
    {
        // The caller picks the key, so several message lists can be kept side by side; a null list
        // becomes the JSON text null, which the getter decodes back to null.
        String st = gson.toJson(lists);
        // commit() writes synchronously and blocks the calling thread until the write finishes;
        // its boolean result is ignored here and in every setter below.
        getPreferences().edit().putString(key, st).commit();
    }

    /**
     * 取出消息
     */
    public List<UserMessage> getMsgFromSharePre(String key)
    {
        String st = getPreferences().getString(key, null);
        List<UserMessage> users = null;
        // A missing key and an empty string are handled the same way, and both give null rather
        // than an empty list.
        if (!TextUtils.isEmpty(st))
        {
            // The anonymous TypeToken subclass keeps the generic element type, which Gson needs so
            // that it builds UserMessage objects instead of untyped maps.
            Type type = new TypeToken<List<UserMessage>>()
            {
            }.getType();
            users = gson.fromJson(st, type);
        }
        return users;
    }

    /**
     * 得到启动页的图片
     */
    public int getStartAppImage()
    {
        // 0 is also returned when nothing was stored, so it cannot be told apart from a stored 0.
        return getPreferences().getInt(STARTAPPIMAGE, 0);
    }

    /**
     * 存储启动页的图片
     */
    public void setStartAppImage(int i)
    {
        getPreferences().edit().putInt(STARTAPPIMAGE, i).commit();
    }

    public boolean getPropertyPayAuth(String id)
    {
        // The id itself is the preference key, so it shares one namespace with the constant keys
        // and with the bonus ids; an id that was never stored reads as false.
        return getPreferences().getBoolean(id, false);
    }

    public void setPropertyPayAuth(String id, boolean isAuth)
    {
        getPreferences().edit().putBoolean(id, isAuth).commit();
    }

    /**
     * 得到是否显示失败信息
     */
    public boolean getIsFailedShowedFromSharePre(String key)
    {
        // Defaults to true, so the flag reads as set until false has been stored.
        return getPreferences().getBoolean(IS_FAILED_SHOWED, true);
    }

    /**
     * 存储是否显示失败信息
     */
    public void setIsFailedShowedToSharePre(String key, boolean isShow)
    {
        getPreferences().edit().putBoolean(IS_FAILED_SHOWED, isShow).commit();
    }

    public void setVillageAddressInfoToSharePre(VillageAddress address)
    {
        // The address is stored as a single JSON object, and each call replaces the previous one.
        String st = gson.toJson(address);
        getPreferences().edit().putString(VILLAGE_ADDRESS, st).commit();
    }

    public VillageAddress getVillageAddressFromSharePre()
    {
        String st = getPreferences().getString(VILLAGE_ADDRESS, null);
        VillageAddress address = null;
        if (!TextUtils.isEmpty(st))
        {
            // Decodes straight into VillageAddress.class; no TypeToken is needed because the type
            // is not generic.
            address = gson.fromJson(st, VillageAddress.class);
        }
        return address;
    }

    /**
     * 存储更新时间
     */
    public void setUpdateTime(long time)
    {
        getPreferences().edit().putLong(UPDATE_TIME, time).commit();
    }

    /**
     * 提取更新时间
     */
    public long getUpdateTime()
    {
        // Returns 0 when no update time has been stored yet.
        return getPreferences().getLong(UPDATE_TIME, 0);
    }

    /**
     * 存储密码(保存用户的密码)
     */
    public void setUserPassToSharePre(String pass)
    {
        getPreferences().edit().putString(KEY_SAVE_USERPASS, pass).commit();
    }

    /**
     * 获得用户的密码(从SharedPreferences中)
     */
    public String getUserPassFromSharePre()
    {
        return getPreferences().getString(KEY_SAVE_USERPASS, null);
    }

    /**
     * 存储经度
     */
    public void setLongitudeToSharePre(double longitude)
    {
        // The preferences store has no double type, so the exact bit pattern is stored as a long
        // and restored bit for bit; for example, 0.0 is stored as 0L and read back as 0.0.
        getPreferences().edit().putLong(LOCATION_LONGITUDE, Double.doubleToLongBits(longitude)).commit();
    }

    /**
     * 获取纬度
     */
    public double getLatitudeFromSharePre()
    {
        // The default 0L decodes to 0.0, so an unset latitude reads the same as a real latitude of
        // 0.0.
        return Double.longBitsToDouble(getPreferences().getLong(LOCATION_LATITUDE, 0));
    }

    /**
     * 存纬度
     */
    public void setLatitudeToSharePre(double latitude)
    {
        getPreferences().edit().putLong(LOCATION_LATITUDE, Double.doubleToLongBits(latitude)).commit();
    }

    /**
     * 获取经度
     */
    public double getLongitudeFromSharePre()
    {
        // Same rule as the latitude: an unset longitude reads as 0.0.
        return Double.longBitsToDouble(getPreferences().getLong(LOCATION_LONGITUDE, 0));
    }

    /**
     * 存储小区ID
     */
    public void setVillageIdToSharePre(String villageId)
    {
        getPreferences().edit().putString(VILLAGE_ID, villageId).commit();
    }

    /**
     * 获取小区ID
     */
    public String getVillageIdFromSharePre()
    {
        // Defaults to the string "0", so an unset village id reads as "0" rather than null.
        return getPreferences().getString(VILLAGE_ID, "0");
    }

    /**
     * 存储是否第一次启动
     */
    public void setIsFirstStartToSharePre(boolean isFirst)
    {
        getPreferences().edit().putBoolean(IS_FIRST_START, isFirst).commit();
    }

    /**
     * 提取是否第一次启动
     */
    public boolean getIsFirstStartFromSharePre()
    {
        // Defaults to true, so a fresh install reads as a first start until false is written.
        return getPreferences().getBoolean(IS_FIRST_START, true);
    }

    /**
     * 存储是否第一次启动支付
     */
    public void setIsFirstStartPayToSharePre(boolean isFirst)
    {
        getPreferences().edit().putBoolean(IS_FIRST_START_PAY, isFirst).commit();
    }

    public int getBonusAllow(String bonusId)
    {
        // bonusId is used as the raw key, just like the pay-auth ids; an id with no entry reads as
        // 0.
        return getPreferences().getInt(bonusId, 0);
    }

    public void setBonusAllow(String bonusId, int num)
    {
        getPreferences().edit().putInt(bonusId, num).commit();
    }

    /**
     * 提取是否第一次启动支付
     */
    public boolean getIsFirstStartPayFromSharePre()
    {
        // Defaults to true until setIsFirstStartPayToSharePre stores false.
        return getPreferences().getBoolean(IS_FIRST_START_PAY, true);
    }

    /**
     * 存储用户 token
     */
    public void setUserTokenToSharePre(String varifyCode)
    {
        // Whatever string is passed is stored as the token; the getter returns null until one has
        // been written.
        getPreferences().edit().putString(USER_TOKEN, varifyCode).commit();
    }

    /**
     * 获取用户 token
     */
    public String getUserTokenFromSharePre()
    {
        return getPreferences().getString(USER_TOKEN, null);
    }

    /**
     * 存储轮播图信息
     */
    public void setBannerInfoToSharePre(List<Banner> bannerInfo)
    {
        // The whole list is written as one JSON array string, which replaces any earlier list
        // under BANNER_INFO rather than merging with it.
        String st = gson.toJson(bannerInfo);
        getPreferences().edit().putString(BANNER_INFO, st).commit();
    }

    /**
     * 获取轮播图信息
     */
    public List<Banner> getBannerInfoFromSharePre()
    {
        String st = getPreferences().getString(BANNER_INFO, null);
        List<Banner> info = null;
        if (!TextUtils.isEmpty(st))
        {
            Type type = new TypeToken<List<Banner>>()
            {
            }.getType();
            // Same rule as the message getter: a missing or empty entry gives null, not an empty
            // list.
            info = gson.fromJson(st, type);
        }

        return info;
    }

    /**
     * 存储商品
     */
    public void setGoodsInfoToSharePre(List<Banner> bannerInfo)
    {
        // Uses the Banner element type like the banner list but its own GOODS_INFO key, so the two
        // lists never overwrite each other.
        String st = gson.toJson(bannerInfo);
        getPreferences().edit().putString(GOODS_INFO, st).commit();
    }

    /**
     * 获取商品
     */
    public List<Banner> getGoodsInfoFromSharePre()
    {
        String st = getPreferences().getString(GOODS_INFO, null);
        List<Banner> info = null;
        if (!TextUtils.isEmpty(st))
        {
            Type type = new TypeToken<List<Banner>>()
            {
            }.getType();
            info = gson.fromJson(st, type);
        }

        return info;
    }

    /**
     * 存储公告信息
     */
    public void setNoticeInfoToSharePre(List<Bulletin> noticeInfo)
    {
        String st = gson.toJson(noticeInfo);
        // The notice list lives under NOTICE_INFO and is replaced as a whole on each call.
        getPreferences().edit().putString(NOTICE_INFO, st).commit();
    }

    /**
     * 获取公告信息
     */
    public List<Bulletin> getNoticeInfoFromSharePre()
    {
        String st = getPreferences().getString(NOTICE_INFO, null);
        List<Bulletin> info = null;
        if (!TextUtils.isEmpty(st))
        {
            Type type = new TypeToken<List<Bulletin>>()
            {
            }.getType();
            info = gson.fromJson(st, type);
        }
        return info;
    }

    /**
     * 存储Activities
     */
    public void setActivitiesInfoToSharePre(List<Activities> list)
    {
        String st = gson.toJson(list);
        getPreferences().edit().putString(ACTIVITIES_INFO, st).commit();
    }

    /**
     * 获取Activities
     */
    public List<Activities> getActivitiesInfoFromSharePre()
    {
        String st = getPreferences().getString(ACTIVITIES_INFO, null);
        List<Activities> info = null;
        if (!TextUtils.isEmpty(st))
        {
            Type type = new TypeToken<List<Activities>>()
            {
            }.getType();
            info = gson.fromJson(st, type);
        }
        return info;
    }

    /**
     * 存储NewActivity
     */
    public void setNewActivitiesInfoToSharePre(List<NewActivity> list)
    {
        // NewActivity and Activities lists use different keys, so saving one leaves the other
        // untouched.
        String st = gson.toJson(list);
        getPreferences().edit().putString(NEW_ACTIVITIES_INFO, st).commit();
    }

    /**
     * 获取NewActivity
     */
    public List<NewActivity> getNewActivitiesInfoFromSharePre()
    {
        String st = getPreferences().getString(NEW_ACTIVITIES_INFO, null);
        List<NewActivity> info = null;
        if (!TextUtils.isEmpty(st))
        {
            Type type = new TypeToken<List<NewActivity>>()
            {
            }.getType();
            info = gson.fromJson(st, type);
        }
        return info;
    }

    /**
     * 存储商品消息
     */
    public void setProductInfoToSharePre(List<Product> product)
    {
        String st = gson.toJson(product);
        getPreferences().edit().putString(PRODUCT_INFO, st).commit();
    }

    /**
     * 获取商品消息
     */
    public List<Product> getProductInfoFromSharePre()
    {
        String st = getPreferences().getString(PRODUCT_INFO, null);
        List<Product> info = null;
        if (!TextUtils.isEmpty(st))
        {
            Type type = new TypeToken<List<Product>>()
            {
            }.getType();
            info = gson.fromJson(st, type);
        }
        return info;
    }

    /**
     * 存储商品消息（新）
     */
    public void setNewProductInfoToSharePre(List<NewProduct> newProduct)
    {
        String st = gson.toJson(newProduct);
        // Kept apart from PRODUCT_INFO, so Product and NewProduct lists can be cached at the same
        // time.
        getPreferences().edit().putString(NEW_PRODUCT_INFO, st).commit();
    }

    /**
     * 获取商品消息(新)
     */

    public List<NewProduct> getNewProductInfoFromSharePre()
    {
        String st = getPreferences().getString(NEW_PRODUCT_INFO, null);
        List<NewProduct> info = null;
        if (!TextUtils.isEmpty(st))
        {
            Type type = new TypeToken<List<NewProduct>>()
            {
            }.getType();
            info = gson.fromJson(st, type);
        }
        return info;
    }

    /**
     * 存储城市服务消息
     */
    public void setCityServiceInfoToSharePre(List<CityServiceItem> cityServiceItems)
    {
        String st = gson.toJson(cityServiceItems);
        getPreferences().edit().putString(CITY_SERVICE_INFO, st).commit();
    }

    /**
     * 获取城市服务消息
     */
    public List<CityServiceItem> getCityServiceInfoFromSharePre()
    {
        String st = getPreferences().getString(CITY_SERVICE_INFO, null);
        List<CityServiceItem> info = null;
        if (!TextUtils.isEmpty(st))
        {
            Type type = new TypeToken<List<CityServiceItem>>()
            {
            }.getType();
            // If the stored text is not valid JSON for this type, Gson throws JsonSyntaxException,
            // and this method does not catch it.
            info = gson.fromJson(st, type);
        }
        return info;
    }

    /**
     * 存储理财消息
     */
    public void setFinacneInfoToSharePre(List<MoneyItem> moneyItems)
    {
        String st = gson.toJson(moneyItems);
        getPreferences().edit().putString(FINANCE_INFO, st).commit();
    }

    /**
     * 获取理财消息
     */
    public List<MoneyItem> getFinacneInfoFromSharePre()
    {
        String st = getPreferences().getString(FINANCE_INFO, null);
        List<MoneyItem> info = null;
        if (!TextUtils.isEmpty(st))
        {
            Type type = new TypeToken<List<MoneyItem>>()
            {
            }.getType();
            info = gson.fromJson(st, type);
        }
        return info;
    }

    /**
     * 存储当前小区名
     */
    public void setCurrentVillageNameToSharePre(String name)
    {
        // The name is stored separately from VILLAGE_INFO, so setting the village object does not
        // change this name, and setting the name does not change the object.
        getPreferences().edit().putString(VILLAGE_NAME, name).commit();
    }

    /**
     * 取出当前小区名
     */
    public String getCurrentVillageNameFromSharePre()
    {
        String name = getPreferences().getString(VILLAGE_NAME, null);
        return name;
    }

    /**
     * 存储小区列表个数
     */
    public void setVillageListSize(int size)
    {
        getPreferences().edit().putInt(VILLAGE_LIST_SIEZ, size).commit();
    }

    /**
     * 取出当前小区列表个数
     */
    public int getVillageListSize()
    {
        // Returns 0 when no size has been stored.
        return getPreferences().getInt(VILLAGE_LIST_SIEZ, 0);
    }

    /**
     * 存储当前小区信息
     */
    public void setCurrentVillageInfoToSharePre(Village village)
    {
        // The Village is serialised as it is at call time; later changes to the object in memory
        // are not saved until this is called again.
        String st = gson.toJson(village);
        getPreferences().edit().putString(VILLAGE_INFO, st).commit();
    }

    /**
     * 提取当前小区信息
     */
    public Village getCurrentVillageInfoFromSharePre()
    {
        String st = getPreferences().getString(VILLAGE_INFO, null);
        Village info = null;
        if (!TextUtils.isEmpty(st))
        {
            info = gson.fromJson(st, Village.class);
        }
        return info;
    }

    /**
     * 存储个人信息
     */
    public void setUserInfoToSharePre(User info)
    {
        String st = gson.toJson(info);
        // The whole stored User is replaced; passing null stores the text null, which the getter
        // decodes back to null.
        getPreferences().edit().putString(USER_INFO, st).commit();
    }

    /**
     * 提取个人信息
     */
    public User getUserInfoFromSharePre()
    {
        String st = getPreferences().getString(USER_INFO, null);
        User user = null;
        if (!TextUtils.isEmpty(st))
        {
            user = gson.fromJson(st, User.class);
        }
        return user;
    }
}
