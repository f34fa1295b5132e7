/*
 * Keeps the app's loaded catalogue and user data in static fields shared across the process: menu
 * categories, constructors, modifiers and their groups, promo items, stocks, pickup points,
 * regions, orders, cards and the last order date. Setters store the lists passed in. Most getters
 * replace a null field with a new empty list on first access, so their callers can iterate without
 * null checks. Lookup helpers scan these lists linearly and return the first match or null.
 * getCatalogItems flattens the visible categories into one typed list for display, mutating the
 * shared category and product objects as it goes.
 */
package ru.dalnedor.otf.core;

import android.content.Context;
import android.util.Log;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import ru.dalnedor.otf.App;
import ru.dalnedor.otf.core.model.Address;
import ru.dalnedor.otf.core.model.CatalogItem;
import ru.dalnedor.otf.core.model.Category;
import ru.dalnedor.otf.core.model.ConstructorItem;
import ru.dalnedor.otf.core.model.ConstructorSimple;
import ru.dalnedor.otf.core.model.ModGroupItem;
import ru.dalnedor.otf.core.model.ModItem;
import ru.dalnedor.otf.core.model.OrderInfo;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.model.Region;
import ru.dalnedor.otf.core.model.Section;
import ru.dalnedor.otf.core.model.SectionCell;
import ru.dalnedor.otf.core.model.StockItem;
import ru.dalnedor.otf.core.settings.Settings;
import ru.dalnedor.otf.data.model.CreditCard;
import ru.dalnedor.otf.data.model.PickupPoint;
import ru.dalnedor.otf.data.model.PreviewNotify;

public class Repository {

    public static String TAG="OTF_Repository";

    private static List<Category> mCategories;
    private static List<ProductItem> promoItemsList;
    private static List<StockItem> stocks;
    private static List<ConstructorItem> mConstructorsList;
    private static List<ModItem> modItemsList;
    private static List<ModGroupItem> modGroupItemsList;
    private static List<Integer> modifiersInStop;
    private static List<PreviewNotify> previewNotifies;
    private static List<PickupPoint> pointsSelfDelivery;
    private static List<Region> regions;
    private static List<OrderInfo> orders;
    private static List<CreditCard> userCards;
    private static CreditCard selectedCard;
    private static String lastUserOrderDate;
    public static boolean isLoaded=false;

    /**
     * Unlike the other list getters, this returns a fresh empty list without storing it when
     * nothing has been set.
     */
    private static List<Integer> getModifiersInStop() {
       if (modifiersInStop != null) {
           return modifiersInStop;
       } else {
           return new ArrayList<>();
       }
    }

    /**
     * Returns, as text, 30 minus the days between the stored last order date and today; for
     * example an order 12 days ago gives "18", and one 40 days ago gives "-10". An unset, empty or
     * unparsable date gives "0".
     */
    public static String getDifferenceLastUserOrderDate() {
        String differenceText;
        if (lastUserOrderDate != null && !lastUserOrderDate.isEmpty()) {
            try {
                // The stored text must match this Russian-locale pattern with full month names;
                // the time part is parsed but only the date is kept, so the count is in whole
                // calendar days.
                DateTimeFormatter pattern = DateTimeFormatter.ofPattern("d MMMM yyyy 'в' HH:mm", new Locale("ru"));
                LocalDate lastOrderDay = LocalDate.parse(lastUserOrderDate, pattern);
                LocalDate today = LocalDate.now();
                long daysSinceLastOrder = ChronoUnit.DAYS.between(lastOrderDay, today);
                Log.d("BurnBonus", String.valueOf(daysSinceLastOrder));
                long daysLeftToBurn = 30 - daysSinceLastOrder;
                differenceText = String.valueOf(daysLeftToBurn);
            } catch (Exception e) {
                Log.e("BurnBonus", "Ошибка парсинга даты: " + e.getMessage());
                differenceText = "0";
            }
            return differenceText;
        }
        return "0"; // или какое-то значение по умолчанию
    }

    /**
     * Treats the last card in the list as the most recently saved one; returns null when no cards
     * are set or the list is empty.
     */
    public static CreditCard getLastSavedCard(){
        if(userCards==null || userCards.isEmpty()){
            return null;
        }else{
            return userCards.get(userCards.size()-1);
        }
    }


    public static List<PreviewNotify> getPreviewNotifies() {
        if (previewNotifies == null) {
            previewNotifies = new ArrayList<>();
        }
        return previewNotifies;
    }

    public static void setMenuItems(List<Category> categoryArray) {
        // A null argument is stored as an empty list.
        if (categoryArray == null) categoryArray = new ArrayList<>();
        mCategories = categoryArray;
    }


    public static List<Category> getMenuItems() {//return original list
        if (mCategories == null) mCategories = new ArrayList<>();
        return mCategories;
    }

    /**
     * Returns a new list holding only categories flagged for the main screen; the categories
     * themselves are the shared instances.
     */
    public static List<Category> getMenuCategories() {
        List<Category> result = new ArrayList<>();
        List<Category> cats = getMenuItems();
        for (int i = 0; i < cats.size(); i++) {
            Category theCat = cats.get(i);
            if (theCat.isDispayOnMainScreen()) result.add(theCat);
        }
        return result;
    }

    /**
     * Only products of main-screen categories are included, in category order, with no removal of
     * duplicates.
     */
    public static List<ProductItem> getAllProducts() {
        List<Category> categoryList = getMenuCategories();
        List<ProductItem> products = new ArrayList<>();
        for (Category cat : categoryList) {
            products.addAll(cat.getProductItemList());
        }
        return products;
    }

    /**
     * The index counts within the filtered main-screen categories, not the full menu; out-of-range
     * indexes give null.
     */
    public static Category getMenuItemByIndex(int index) {
        Category result = null;
        List<Category> items = getMenuCategories();
        if (index < items.size() && index >= 0) {
            result = items.get(index);
        }
        return result;
    }

    /**
     * Searches only main-screen categories, so a hidden category's id returns null here.
     */
    public static Category getCategoryById(int id) {
        List<Category> categories = getMenuCategories();
        for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);
            if (id == category.getId()) return category;
        }
        return null;
    }

    /**
     * Unlike getCategoryById, this searches every category, including those hidden from the main
     * screen.
     */
    public static ProductItem getProductFromMenuById(int id) {
        List<Category> categoryList = getMenuItems();
        for (Category cat : categoryList) {
            List<ProductItem> products = cat.getProductItemList();
            for (ProductItem product : products) {
                if (product.getId() == id) return product;
            }
        }
        return null;
    }

    public static List<ConstructorItem> getConstructorsList(){
        Log.d(TAG,"begin getConstructorsList");
        if(mConstructorsList==null){
            mConstructorsList= new ArrayList<>();
        }
        return mConstructorsList;
    }
    /**
     * Before storing, links every cell to the section that contains it, so code holding only a
     * cell can reach its section.
     */
    public static void setConstructorsList(List<ConstructorItem> constructorsList){
        if(constructorsList==null){
            mConstructorsList= new ArrayList<>();
        }else{
            for(ConstructorItem item:constructorsList){
                List<Section> sections= item.getSectionsList();
                for(Section sec: sections){
                    List<SectionCell> cells=sec.getCellsListOfSection();
                    for(SectionCell cell:cells){
                        cell.setParentSection(sec);
                    }
                }
            }
            mConstructorsList = constructorsList;
        }
    }

    public static ConstructorItem getConstructorById(int idConstructor){
        Log.d(TAG,"begin getConstructorById");
        for(ConstructorItem ci:getConstructorsList()){
            if(ci.getId()==idConstructor){
                return ci;
            }
        }
        return null;
    }

    public static List<ModGroupItem> getModGroupList() {
        if(modGroupItemsList==null){
            modGroupItemsList= new ArrayList<>();
        }
        return modGroupItemsList;
    }

    public static ModGroupItem getModGroupById(int idGroup){
        for(ModGroupItem mgi:getModGroupList()){
            if(mgi.getId()==idGroup){
                return mgi;
            }
        }
        return null;
    }


    public static List<ModItem> getModsList(){
        if(modItemsList==null){
            modItemsList= new ArrayList<>();
        }
        return modItemsList;
    }

    public static List<ProductItem> getPromoItemsList(){
        if(promoItemsList==null){
            promoItemsList= new ArrayList<>();
        }
        return promoItemsList;
    }

    public static ProductItem getPromoItemById(int id){
        return getPromoItemsList().stream().filter(productItem -> productItem.getId() == id).findFirst().orElse(null);
    }

    /**
     * Returns clones of the modifiers that belong to the given group and are not in the stop list;
     * the break adds a modifier once even if the group is listed for it more than once.
     */
    public static List<ModItem> getModsListByGroupId(Integer idGroup){
        List<ModItem> allMods=getModsList();
        List<ModItem> result=new ArrayList<>();
        var modifiersInStop = Repository.getModifiersInStop();
        for(ModItem mi: allMods){
            if(!modifiersInStop.contains(mi.getId())){
                for (Integer groupId : mi.getGroups()){
                    if(groupId.equals(idGroup)){
                        result.add(mi.clone());
                        break;
                    }
                }
            }
        }
        return result;
    }
    public static List<Region> getRegions(){
        if(regions==null){
            regions= new ArrayList<>();
        }
        return regions;
    }

    public static List<PickupPoint> getPointsSelfDelivery(){
        if(pointsSelfDelivery==null){
            pointsSelfDelivery=new ArrayList<>();
        }
        return pointsSelfDelivery;
    }

    public static PickupPoint getPointSelfDeliveryByID(int id) {
        var pointList = getPointsSelfDelivery();
        for (PickupPoint pointSelfDelivery : pointList) {
            if (pointSelfDelivery.getId() == id) {
                return pointSelfDelivery;
            }
        }
        return null;
    }
    public static StockItem getStockByID(int id){
        for(StockItem stockItem:getStocks()){
            if(stockItem.getId()==id){
                return stockItem;
            }
        }
        return null;
    }
    public static PickupPoint getPointSelfDeliveryByName(String pointName) {
        var pointList = getPointsSelfDelivery();
        for (PickupPoint pointSelfDelivery : pointList) {
            if (pointSelfDelivery.getName().equals(pointName)) {
                return pointSelfDelivery;
            }
        }
        return null;
    }

    public static List<StockItem> getStocks(){
        if(stocks==null){
            stocks=new ArrayList<>();
        }
        return stocks;
    }

    public static void setStocks(List<StockItem> stockList){
        if(stockList==null){
            stocks= new ArrayList<>();
        }else{
            stocks=stockList;
        }
    }

    /**
     * Builds the flat display list: for each main-screen category, in order, the category itself
     * (type 1), its simple constructors (type 4), its products (type 5 if shown as a button,
     * otherwise 2) and a closing CatalogItem of type 3, all tagged with the category's position.
     * For two visible categories A and B the list reads A, A's constructors, A's products, end of
     * A, then the same for B.
     */
    public static List<CatalogItem> getCatalogItems(boolean isBigCardEnabled){
        List<CatalogItem> result=new ArrayList<>();
        // Products whose ids are in this stop list are still tagged but are left out of the
        // result.
        var stopList = Settings.getStopListIds();
        List<Category> categories = getMenuItems().stream()
                .filter(Category::isDispayOnMainScreen)
                .collect(Collectors.toList());
        for (int categoryNum = 0; categoryNum < categories.size(); categoryNum++) {
            Category currentCategory = categories.get(categoryNum);
            // These setters change the shared category and product objects, so every call rewrites
            // their type and position fields.
            currentCategory.setItemType(1);
            currentCategory.setCategoryID(currentCategory.getId());
            currentCategory.setCategoryNumber(categoryNum);
            result.add(currentCategory);
            var constructors = currentCategory.getConstructorSimpleList();
            for (ConstructorSimple constructor : constructors) {
                constructor.setItemType(4);
                constructor.setCategoryNumber(categoryNum);
                result.add(constructor);
            }
            List<ProductItem> currentProductItems = currentCategory.getProductItemList();
            for (ProductItem product : currentProductItems) {
                if(product.isShowAsButton()){
                    product.setItemType(5);
                }else{
                    product.setItemType(2);
                }

                product.setCategoryID(currentCategory.getId());
                product.setCategoryNumber(categoryNum);
                if(!stopList.contains(product.getId())){
                    result.add(product);
                }
            }
            result.add(new CatalogItem(3, currentCategory.getId(), categoryNum));
        }
        // The grouped map holds the same objects as the result, so retyping items in it changes
        // the returned list; the map itself is discarded.
        if(isBigCardEnabled){
            var filtered = filterAndGroupByCategoryAndId(result);
            setLastItemType(filtered);
        }
        return result;
    }

    /**
     * Keeps only type 2 products and groups them by category id; the inner grouping uses the same
     * key, so each inner map has exactly one entry holding that category's products in list order.
     */
    private static Map<Integer, Map<Integer, List<CatalogItem>>> filterAndGroupByCategoryAndId(List<CatalogItem> catalogItems) {
        return catalogItems.stream()
                .filter(item -> item.getItemType() == 2)
                .collect(Collectors.groupingBy(
                        CatalogItem::getCategoryID,
                        Collectors.groupingBy(CatalogItem::getCategoryID, Collectors.toList())
                ));
    }

    /**
     * In each group with an odd number of products, the last one is retyped to 6; for example five
     * type 2 products in a category leave the fifth as type 6, while four leave all unchanged.
     * Products dropped by the stop list or shown as buttons are not counted.
     */
    private static void setLastItemType(Map<Integer, Map<Integer, List<CatalogItem>>> groupedItems) {
        groupedItems.forEach((categoryId, innerGroups) -> {
            innerGroups.forEach((innerKey, items) -> {
                if (items.size() % 2 != 0) {
                    CatalogItem item = items.get(items.size() - 1);
                    item.setItemType(6);
                }
            });
        });
    }

    /**
     * The list is stored as given; when it holds exactly one point, that point is also set as the
     * basket's pickup point. A null argument is replaced by an empty list through the getter call.
     */
    public static void setPointsSelfDelivery(List<PickupPoint> points) {
        pointsSelfDelivery = points;
        if (getPointsSelfDelivery().size() == 1) {
            App.Companion.getBasket().setPickupPoint(getPointsSelfDelivery().get(0));
        }
    }

    /**
     * Stores the argument as is, including null, which getRegions later replaces with an empty
     * list.
     */
    public static void setRegions(List<Region> regions) {
        Repository.regions = regions;
    }

    public static void setLastUserOrderDate(String lastUserOrderDate) {
        Repository.lastUserOrderDate = lastUserOrderDate;
    }

    public static void setUserCards(List<CreditCard> userCards) {
        Repository.userCards = userCards;
    }

    public static void setSelectedCard(CreditCard selectedCard) {
        Repository.selectedCard = selectedCard;
    }

    public static void setModGroupList(List<ModGroupItem> source) {
        modGroupItemsList = source;
    }

    public static void setModsList(List<ModItem> source) {
        modItemsList = source;
    }

    public static void setPromoItemsList(List<ProductItem> source) {
        promoItemsList = source;
    }

    public static void setNotificationsPreviewList(List<PreviewNotify> list) {
        previewNotifies = list;
    }

    public static void setModifiersInStop(List<Integer> modifiersInStop) {
       Repository.modifiersInStop = modifiersInStop;
    }

    public static void setOrders(List<OrderInfo> orders) {
        Repository.orders = orders;
    }

    public static List<OrderInfo> getOrders() {
        if (orders == null) orders = new ArrayList<>();
        return orders;
    }

    public static OrderInfo getOrderById(int id) {
        return getOrders().stream().filter(orderInfo -> orderInfo.getId() == id).findFirst().orElse(null);
    }

    /**
     * Returns the first address flagged as selected; when none is, falls back to the last address
     * in the list, and to null when the list is empty.
     */
    public static Address getSelectedAddressOrFirst(Context context) {
        var addressList = Settings.getAddressList(context);

        var selectedAddress = addressList.stream().filter(Address::isSelected).findFirst();

        if (selectedAddress.isPresent()) {
            return selectedAddress.get();
        } else if (!addressList.isEmpty()) {
            return addressList.get(addressList.size() - 1);
        } else {
            return null;
        }
    }
    public static CreditCard getSelectedCard() {
        return selectedCard;
    }

    /**
     * Unlike most getters here, this returns the stored reference, which is null until
     * setUserCards is called with a list.
     */
    public static List<CreditCard> getUserCards() {
        return userCards;
    }
}
