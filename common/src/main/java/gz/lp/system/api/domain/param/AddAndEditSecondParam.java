/*
 * Request body pairing a SecondParam with its list of ItemImagesParam entries.
 */
package gz.lp.system.api.domain.param;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class AddAndEditSecondParam implements Serializable {
    private SecondParam secondParam;
    private List<ItemImagesParam> itemImagesParams;
}
