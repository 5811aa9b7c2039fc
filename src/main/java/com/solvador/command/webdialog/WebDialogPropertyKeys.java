package com.solvador.command.webdialog;

/**
 * WebDialog의 속성 이름들과 매칭해서 사용하기 위한 상수 집합
 *
 * autoScrollDirection : 스크롤이 자동으로 되는 경우의 방향
 * visible : true / false 형태로 표현
 * textAlign : 텍스트 내부 정렬 지정 (left / center / right)
 */
public final class WebDialogPropertyKeys {

    /**
     * All keys are public static but not final, so any code can reassign them.
     */
    public static String url = "url";//링크 URL
    /**
     * The key string is "closeCB", not the field name.
     */
    public static String closeCallback = "closeCB";// 콜백
    public static String callbackId = "callbackId";
    public static String isInvoke = "isInvoke";
    public static String webDialogCall = "webDialogCall";
    public static String properties = "properties";

    public static String headerTitleText = "headerTitleText";
    public static String headerBackButtonText = "headerBackButtonText";
    public static String headerCloseButtonText = "headerCloseButtonText";
    public static String footerBackButtonText = "footerBackButtonText";
    public static String footerForwardButtonText = "footerForwardButtonText";
    public static String headerTextAlign = "headerTextAlign";
    public static String argument = "argument";

    /**
     * The keys from text to textAlign below are also the map keys the updaters use in
     * HeaderPropertyStore.
     */
    public static String autoScrollDirection = "autoScrollDirection";
    public static String custom = "custom";
    public static String headerTitle = "headerTitle";
    public static String headerLeftButton = "headerLeftButton";
    public static String headerRightButton = "headerRightButton";

    public static String headerColor = "headerColor";//헤더 색깔
    public static String text = "text";//텍스트
    public static String image = "image";//이미지
    public static String font = "font";//폰트
    public static String fontSize = "fontSize";//폰트 사이즈
    public static String textColor = "textColor";//텍스트 색깔
    public static String backgroundColor = "backgroundColor";//뒷 배경 색깔
    /**
     * The updaters treat any value other than "true", in any case, as hidden.
     */
    public static String visible = "visible";//가시화 여부
    public static String highlightedImage = "highlightedImage";//하이라이트 이미지
    /**
     * The updaters accept only "left", "center" or "right", case-sensitive. Other values are
     * stored but change nothing.
     */
    public static String textAlign = "textAlign";//텍스트 정렬

    /*
        이벤트에서 사용되는 부분
     */
    private static String eventTypeName = "eventType";
    private static String eventSourceTypeName = "eventSourceType";
    /**
     * Matches the event name HeaderButtonClickListener fires for view id 102.
     */
    private static String headerRightButtonValue = "HeaderRButton";//헤더 우측 버튼 값
    /**
     * Matches the event name HeaderButtonClickListener fires for view id 101.
     */
    private static String headerLeftButtonValue = "HeaderLButton";//헤더 좌측 버튼 값
    private static String clickedValue = "Clicked";//클릭 값

}
