package com.telrerio.telrerioSDK.util;

/**
 * Exception thrown when something went wrong with in-app billing.
* <br>결제 처리 과정 실패에 대한 예외 처리를 위한 클래스.
 * An IabException has associated with it an IabResult (an error).
* <br>IabException은 IabResult를 구성 요소로 갖는다(오류).
 * To get the IAB result that caused this exception to be thrown,
* 이 예외를 발생시킨 IAB 결과를 얻으려면,
 * call {@link #getResult()}.
* <br>{@link #getResult()} 함수를 호출한다.
 */
 
/**
* IabException 클래스와 IabResult 클래스
* -IabException 클래스 : 이 클래스는 결제 과정에서의 오류 등이 예외처리를 위한 클래스
*   -예외처리를 위해서 IabResult 구성 객체를 갖음
* -IabResult 클래스 : 결제동작(뭐가 눌려졌다.)과 관련된 결과값을 갖는 클래스
*/
public class IabException extends Exception {
    /**
     * The result this exception carries. Its message is also the exception message.
     */
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }
    
    /**
     * Builds the IabResult from a response code and a message.
     */
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    /**
     * r must not be null, because its message is read before mResult is set.
     */
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IAB result (error) that this exception signals. */
    public IabResult getResult() { return mResult; }
}
