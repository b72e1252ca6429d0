/*
 * Static catalogue for the vehicle and order screens: text labels that also serve as map keys,
 * widget-kind codes, and lookups between car type codes and names. The parallel arrays items and
 * names are copied once from CarTypeCodes when the class loads. getItem, getName, getCarType and
 * getCarTypeMap all read those arrays, and items and names are linked by shared index.
 * Per-category maps (getaType through getzType) give the widget for each label, while
 * getCarInfoIndex fixes the label order. Every method that returns a list or map builds a new one
 * on each call, except getTonnage, which returns the catalogue's own list.
 */
package app.car.data;

import app.car.data.catalog.CarTypeCodes;
import app.car.data.catalog.TonnageCodes;

import java.util.ArrayList;
import java.util.HashMap;

public class CarData {

    /**
     * Widget kinds stored as values in the label maps below: 0 plain text, 1 spinner, 2 photo, 3
     * date picker.
     */
    public final static int TYPE_TEXT_VIEW = 0;
    public final static int TYPE_SPINNER = 1;
    public final static int TYPE_PHOTO = 2;
    public final static int TYPE_DATE = 3;

    public final static String TON_DEFAULT = "톤수 선택";
    /**
     * These labels are both the displayed text and the keys of the maps below, so editing a string
     * changes every lookup keyed by it.
     */
    public final static String CAR_TONNAGE = "차량톤수";
    public final static String KINDS = "종류";
    public final static String CONDITION = "상태";
    public final static String SIZE = "사이즈";
    public final static String FREIGHT_NAME = "실화주명";
    public final static String ORDERER_ENTERPRISE = "주문업체";
    public final static String START_ADDRESS = "상차지 주소";
    public final static String START_REQUEST_TIME = "상차지 도착 요청시간";
    public final static String WORK_REQUEST_TIME = "작업지 요청시간";
    public final static String WORK_ADDRESS = "작업지주소";
    public final static String END_ADDRESS = "하차지 주소";
    public final static String END_REQUEST_TIME = "하차지 도착 요청시간";

    /**
     * START_PLACE has the same text as GET_ON_PLACE, and END_PLACE the same as GET_OFF_PLACE, so
     * in a map keyed by label each pair collapses into one entry.
     */
    public static final String START_PLACE = "상차지명";
    public static final String WORK_PLACE = "작업지명";
    public static final String END_PLACE = "하차지명";

    public final static String PHOTO = "사진";
    public final static String PROPRIETOR = "소유주";
    public final static String CAR_NUMBER = "차량번호";
    public final static String CAR_YEAR = "차량연식";
    public final static String MANUFACTURE_COMPANY = "제조회사";
    public final static String CAR_REGISTRATION = "차량등록증";
    public final static String INSPECTION_DATE = "검사일";
    public final static String INSURANCE_AMOUNT = "보험금액";
    public final static String INSURANCE_TYPE = "보험유형";
    public final static String INSURANCE_EFFECTIVE_DATE = "보험유효일";
    public final static String INSURANCE_PAYMENT_DATE = "보험납입일";
    public final static String ID_CARD_NUMBER = "ID카드번호";
    public final static String REMARKS = "비고";

    /**
     * Some labels here differ from similar ones above only in spacing, so they are distinct keys:
     * GET_OFF_ADDRESS has no space, while END_ADDRESS has one.
     */
    public final static String TRANSPORT_REQUESTER = "운송요청자";
    public final static String TRANSPORT_REGISTRATION_TIME = "주문등록시간";
    public final static String GET_OFF_REQUEST_TIME = "하차지 요청시간";
    public final static String GET_OFF_PLACE = "하차지명";
    public final static String GET_ON_REQUEST_TIME = "상차지 요청시간";
    public final static String GET_OFF_ADDRESS = "하차지주소";
    public final static String GET_ON_PLACE = "상차지명";
    public final static String GET_ON_ADDRESS = "상차지주소";

    /**
     * Category letters produced by getCarTypeMap; A is the fallback for any name not singled out
     * there.
     */
    public final static String A = "A";
    public final static String B = "B";
    public final static String C = "C";
    public final static String D = "D";
    public final static String E = "E";
    public final static String Z = "Z";

    /**
     * Built once at class load; items[i] is the code for names[i], so both catalogue lists must
     * share length and order. Later changes to those lists are not seen here, and a names array
     * longer than items would make getItem index past the end.
     */
    public static String[] items = CarTypeCodes.car_code_list.toArray(new String[CarTypeCodes.car_code_list.size()]);
    public static String[] names = CarTypeCodes.car_name_list.toArray(new String[CarTypeCodes.car_name_list.size()]);

    /**
     * Column names returned by getSortColumForAllocationList.
     */
    private static String sortColumnDefault = "createDate";
    private static String sortColumnOnArrival = "gettingOnArrivalRequestTime";
    private static String sortColumnOffArrival = "gettingOffArrivalRequestTime";

    /**
     * Linear search of names that returns the code at the same index, so the first match wins if
     * names repeat. An unknown or null name returns "", because names[i].equals(null) is false.
     * For example, a match at names[3] returns items[3].
     */
    public static String getItem(String name) {
        for (int i=0; i<names.length; i++) {
            if (names[i].equals(name)) return items[i];
        }
        return "";
    }

    /**
     * Reverse of getItem: null returns "" at once, and an unmatched code also gives "".
     */
    public static String getName (String item) {
        if (item == null) return "";

        for (int i=0; i<items.length; i++) {
            if (items[i].equals(item)) return names[i];
        }
        return "";
    }

    /**
     * Fixed display order of fifteen car-info labels; the list is new on each call, so callers may
     * reorder or trim it freely.
     */
    public static ArrayList<String> getCarInfoIndex() {
        ArrayList<String> carInfoIndex = new ArrayList<>();

        carInfoIndex.add(KINDS);
        carInfoIndex.add(PHOTO);
        carInfoIndex.add(CONDITION);
        carInfoIndex.add(PROPRIETOR);
        carInfoIndex.add(CAR_NUMBER);
        carInfoIndex.add(CAR_YEAR);
        carInfoIndex.add(MANUFACTURE_COMPANY);
        carInfoIndex.add(CAR_TONNAGE);
        carInfoIndex.add(INSPECTION_DATE);
        carInfoIndex.add(INSURANCE_AMOUNT);
        carInfoIndex.add(INSURANCE_TYPE);
        carInfoIndex.add(INSURANCE_EFFECTIVE_DATE);
        carInfoIndex.add(INSURANCE_PAYMENT_DATE);
        carInfoIndex.add(ID_CARD_NUMBER);
        carInfoIndex.add(REMARKS);

        return carInfoIndex;
    }

    /**
     * Copies names into a new list in catalogue order, so callers can modify the result without
     * touching the shared array.
     */
    public static ArrayList<String> getCarType() {
        ArrayList<String> carType = new ArrayList<>();

        for (String aName : names) {
            carType.add(aName);
        }

        return carType;
    }

    /**
     * Same result as getCarType, including a new copy on each call.
     */
    public static ArrayList<String> getCarTypeForOrder() {
        return getCarType();
    }

    /**
     * Assigns each car name a category letter by exact match: "트레일러" gets B, "오토바이" C, "자전거" D,
     * "도보" E, "기타" Z, and every other name A. A name missing from the catalogue has no key, so get
     * returns null for it.
     */
    public static HashMap<String, String> getCarTypeMap() {
        HashMap<String, String> carTypeMap = new HashMap<>();

        for (String name : names) {
            if (name.equals("트레일러")) {
                carTypeMap.put(name, B);
            } else if (name.equals("오토바이")) {
                carTypeMap.put(name, C);
            } else if (name.equals("자전거")) {
                carTypeMap.put(name, D);
            } else if (name.equals("도보")) {
                carTypeMap.put(name, E);
            } else if (name.equals("기타")) {
                carTypeMap.put(name, Z);
            } else {
                carTypeMap.put(name, A);
            }
        }

        return carTypeMap;
    }

    /**
     * Returns the catalogue's list object itself, not a copy, so adding or removing items through
     * the result changes it for every later caller.
     */
    public static ArrayList<String> getTonnage() {
        return TonnageCodes.ton_name_list;
    }

    /**
     * Eight sort labels in a fixed order, in a new list on each call.
     */
    public static ArrayList<String> getGeneralSortStandard() {
        ArrayList<String> sortStandard = new ArrayList<>();

        sortStandard.add(TRANSPORT_REGISTRATION_TIME);
        sortStandard.add(TRANSPORT_REQUESTER);
        sortStandard.add(GET_ON_PLACE);
        sortStandard.add(START_ADDRESS);
        sortStandard.add(START_REQUEST_TIME);
        sortStandard.add(GET_OFF_PLACE);
        sortStandard.add(END_ADDRESS);
        sortStandard.add(END_REQUEST_TIME);

        return sortStandard;
    }

    /**
     * Fourteen labels covering the loading, work and unloading stops, plus size, orderer and
     * freight name. START_PLACE and END_PLACE here carry the same text as GET_ON_PLACE and
     * GET_OFF_PLACE.
     */
    public static ArrayList<String> getContainerSortStandard() {
        ArrayList<String> sortStandard = new ArrayList<>();

        sortStandard.add(TRANSPORT_REGISTRATION_TIME);
        sortStandard.add(TRANSPORT_REQUESTER);
        sortStandard.add(START_PLACE);
        sortStandard.add(GET_ON_ADDRESS);
        sortStandard.add(GET_ON_REQUEST_TIME);
        sortStandard.add(WORK_PLACE);
        sortStandard.add(WORK_ADDRESS);
        sortStandard.add(WORK_REQUEST_TIME);
        sortStandard.add(END_PLACE);
        sortStandard.add(GET_OFF_ADDRESS);
        sortStandard.add(GET_OFF_REQUEST_TIME);
        sortStandard.add(SIZE);
        sortStandard.add(ORDERER_ENTERPRISE);
        sortStandard.add(FREIGHT_NAME);

        return sortStandard;
    }

    /**
     * Maps loadType to a sort column: 0 gives createDate, 1 gettingOnArrivalRequestTime and 2
     * gettingOffArrivalRequestTime. Any other value, such as -1 or 3, falls back to createDate, so
     * the initial "" is never returned.
     */
    public static String getSortColumForAllocationList(int loadType) {
        String sortArrival = "";
        switch (loadType) {
            case 0:
                sortArrival = sortColumnDefault;    //createDate
                break;
            case 1:
                sortArrival = sortColumnOnArrival;
                break;
            case 2:
                sortArrival = sortColumnOffArrival;
                break;
            default:
                sortArrival = sortColumnDefault;    //createDate
                break;
        }
        return sortArrival;
    }

    /**
     * Fourteen label-to-widget entries: tonnage uses a spinner, and the inspection and both
     * insurance dates use date pickers. ID_CARD_NUMBER has no key, so get returns null for it. As
     * a HashMap this keeps no order; getCarInfoIndex holds the ordered labels.
     */
    public static HashMap<String, Integer> getaType() {
        HashMap<String, Integer> cType = new HashMap<>();
        cType.put(KINDS, TYPE_TEXT_VIEW);
        cType.put(PHOTO, TYPE_PHOTO);
        cType.put(CONDITION, TYPE_TEXT_VIEW);
        cType.put(PROPRIETOR, TYPE_TEXT_VIEW);
        cType.put(CAR_NUMBER, TYPE_TEXT_VIEW);
        cType.put(CAR_YEAR, TYPE_TEXT_VIEW);
        cType.put(MANUFACTURE_COMPANY, TYPE_TEXT_VIEW);
        cType.put(CAR_TONNAGE, TYPE_SPINNER);
        cType.put(INSPECTION_DATE, TYPE_DATE);
        cType.put(INSURANCE_AMOUNT, TYPE_TEXT_VIEW);
        cType.put(INSURANCE_TYPE, TYPE_TEXT_VIEW);
        cType.put(INSURANCE_EFFECTIVE_DATE, TYPE_DATE);
        cType.put(INSURANCE_PAYMENT_DATE, TYPE_DATE);
        cType.put(REMARKS, TYPE_TEXT_VIEW);

        return cType;
    }

    /**
     * Same as getaType, except that CAR_TONNAGE is absent and ID_CARD_NUMBER is a text field.
     */
    public static HashMap<String, Integer> getbType() {
        HashMap<String, Integer> cType = new HashMap<>();
        cType.put(KINDS, TYPE_TEXT_VIEW);
        cType.put(PHOTO, TYPE_PHOTO);
        cType.put(CONDITION, TYPE_TEXT_VIEW);
        cType.put(PROPRIETOR, TYPE_TEXT_VIEW);
        cType.put(CAR_NUMBER, TYPE_TEXT_VIEW);
        cType.put(CAR_YEAR, TYPE_TEXT_VIEW);
        cType.put(MANUFACTURE_COMPANY, TYPE_TEXT_VIEW);
        cType.put(INSPECTION_DATE, TYPE_DATE);
        cType.put(INSURANCE_AMOUNT, TYPE_TEXT_VIEW);
        cType.put(INSURANCE_TYPE, TYPE_TEXT_VIEW);
        cType.put(INSURANCE_EFFECTIVE_DATE, TYPE_DATE);
        cType.put(INSURANCE_PAYMENT_DATE, TYPE_DATE);
        cType.put(ID_CARD_NUMBER, TYPE_TEXT_VIEW);
        cType.put(REMARKS, TYPE_TEXT_VIEW);

        return cType;
    }

    /**
     * Eight entries: the four basic labels plus owner, car number, year and manufacturer. There
     * are no date, spinner or insurance fields.
     */
    public static HashMap<String, Integer> getcType() {
        HashMap<String, Integer> cType = new HashMap<>();
        cType.put(KINDS, TYPE_TEXT_VIEW);
        cType.put(PHOTO, TYPE_PHOTO);
        cType.put(CONDITION, TYPE_TEXT_VIEW);
        cType.put(PROPRIETOR, TYPE_TEXT_VIEW);
        cType.put(CAR_NUMBER, TYPE_TEXT_VIEW);
        cType.put(CAR_YEAR, TYPE_TEXT_VIEW);
        cType.put(MANUFACTURE_COMPANY, TYPE_TEXT_VIEW);
        cType.put(REMARKS, TYPE_TEXT_VIEW);

        return cType;
    }

    /**
     * Only the four basic labels; geteType and getzType build an identical map.
     */
    public static HashMap<String, Integer> getdType() {
        HashMap<String, Integer> cType = new HashMap<>();
        cType.put(KINDS, TYPE_TEXT_VIEW);
        cType.put(PHOTO, TYPE_PHOTO);
        cType.put(CONDITION, TYPE_TEXT_VIEW);
        cType.put(REMARKS, TYPE_TEXT_VIEW);

        return cType;
    }

    public static HashMap<String, Integer> geteType() {
        HashMap<String, Integer> cType = new HashMap<>();
        cType.put(KINDS, TYPE_TEXT_VIEW);
        cType.put(PHOTO, TYPE_PHOTO);
        cType.put(CONDITION, TYPE_TEXT_VIEW);
        cType.put(REMARKS, TYPE_TEXT_VIEW);

        return cType;
    }

    public static HashMap<String, Integer> getzType() {
        HashMap<String, Integer> cType = new HashMap<>();
        cType.put(KINDS, TYPE_TEXT_VIEW);
        cType.put(PHOTO, TYPE_PHOTO);
        cType.put(CONDITION, TYPE_TEXT_VIEW);
        cType.put(REMARKS, TYPE_TEXT_VIEW);

        return cType;
    }

}
