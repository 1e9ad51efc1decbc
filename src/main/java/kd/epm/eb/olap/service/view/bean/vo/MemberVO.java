package kd.epm.eb.olap.service.view.bean.vo;

/**
 * A member to validate: its view member id, member id, number and show number.
 */
public class MemberVO {

    private Long id;
    private Long memberId;
    private String number;
    private String showNumber;

    public void setId(Long id) {
        this.id = id;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getShowNumber() {
        return showNumber;
    }

    public void setShowNumber(String showNumber) {
        this.showNumber = showNumber;
    }
}
