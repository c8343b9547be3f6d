/*
 * Request body carrying a list of integer ids for batch calls.
 */
package gz.lp.system.api.domain.param;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class IdsParams implements Serializable {
    private List<Integer> ids;
}
