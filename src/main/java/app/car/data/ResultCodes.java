/*
 * Shared codes with no behaviour. Outcome codes are positive for success or skip and negative for
 * each kind of failure. Other groups cover location-report callback stages, HTTP-style status
 * codes beside a validation code, and the tags that name a multipart upload's type.
 */
package app.car.data;

public class ResultCodes {
    /**
     * Values above zero are non-errors, and each error is a distinct negative number from -1 to
     * -10.
     */
    public final static Integer SUCCESS = 1; //성공
    public final static Integer IGNORE = 2; //무시함

    public final static Integer ERROR_NOTDEF = -1;
    public final static Integer ERROR_SAME_DATA = -2; //중복된 데이터 등록
    public final static Integer ERROR_NOT_FOUND = -3; //조회결과없음
    public final static Integer ERROR_CANNOT_UPLOAD_FILE = -4; //대변에서 파일업로드 실패
    public final static Integer ERROR_PASSWORD_NOT_MATCH = -5; //대변에서 비밀번호가 틀림
    public final static Integer ERROR_CANNOT_USE = -6; //대변에서 사용불가
    public final static Integer ERROR_DB_SELECT = -7; //대변에서 DB select error
    public final static Integer ERROR_DB_INSERT = -8; //대변에서 DB insert error
    public final static Integer ERROR_DB_UPDATE = -9; //대변에서 DB update error
    public final static Integer ERROR_DB_DELETE = -10; //대변에서 DB delete error


    //위치전송 콜백결과 코드
    public static final int RESULT_LOC_START_DRIVE = 0;         //기사운행시작
    /**
     * Trip stages run 0 to 5 in order, then skip and finish jump to 98 and 99, so a test such as
     * code >= RESULT_LOC_END_ARRIVE also matches both.
     */
    public static final int RESULT_LOC_START_ARRIVE = 1;        //상차지도착
    public static final int RESULT_LOC_START = 2;               //기사상차시작
    public static final int RESULT_LOC_WORK_ARRIVE = 3;         //작업지도착
    public static final int RESULT_LOC_WORK_START = 4;          //작업지작업시작
    public static final int RESULT_LOC_END_ARRIVE = 5;          //하차지도착
    public static final int RESULT_LOC_SKIP = 98;           //생략
    public static final int RESULT_LOC_FINISH = 99;             //운행종료

    /**
     * These are boxed Integer objects, so compare them with equals() or after unboxing. ==
     * compares references, and only values from -128 to 127 are guaranteed to share a cached
     * object; 200, 401 and 500 fall outside that range.
     */
    public static final Integer CODE_VALIDATION_ERROR = -100;
    public static final Integer CODE_OK = 200;
    public static final Integer CODE_UNAUTHORIZED = 401;
    public static final Integer CODE_ALREDY_EXIST = 203;
    public static final Integer CODE_NO_CONTENT = 204;
    public static final Integer CODE_NOT_MODIFIED = 304;
    public static final Integer CODE_INTERNAL_ERROR = 500;

    /**
     * Lower-case upload type tags; as strings they must be compared with equals().
     */
    public final static String MULTIPART_TYPE_CAR = "car";
    public final static String MULTIPART_TYPE_TABLE = "table";
    public final static String MULTIPART_TYPE_USER = "user";
    public final static String MULTIPART_TYPE_ALLOCATION = "allocation";
    public final static String MULTIPART_TYPE_POST = "post";
    public final static String MULTIPART_TYPE_RECEIPT = "receipt";
    public final static String MULTIPART_TYPE_SIGN = "sign";
    public final static String MULTIPART_TYPE_TAX_INVOICE = "taxinvoice";
    public final static String MULTIPART_TYPE_CHAT = "chat";
}
