/*
 * Profile fields a mini-program member sends to change avatar, nickname and gender.
 */
package gz.lp.system.api.domain.param;

import java.io.Serializable;

import lombok.Data;

@Data
public class AppletEditMemberParams implements Serializable {
    private String avatar;
    private String nickname;
    private Integer gender;
}
