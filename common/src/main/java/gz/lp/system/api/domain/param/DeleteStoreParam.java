/*
 * Request body naming the one store to delete by id.
 */
package gz.lp.system.api.domain.param;

import java.io.Serializable;

import lombok.Data;

@Data
public class DeleteStoreParam implements Serializable {
    private Integer storeId;
}
