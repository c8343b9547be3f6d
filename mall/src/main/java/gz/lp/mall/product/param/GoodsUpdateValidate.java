/*
 * Holds the data for editing an existing product, with Jakarta Bean Validation and Hibernate
 * Validator constraints stating which fields must be present, how long the two text fields may be,
 * and which codes the three type and status fields accept. The constraints take effect only when a
 * validator is run on an instance; unannotated fields such as description, expressTemplateId,
 * specValue and specValueList are accepted as sent.
 */
package gz.lp.mall.product.param;

import gz.lp.common.core.annotation.IDMust;
import gz.lp.common.core.annotation.IntegerContains;
import gz.lp.mall.product.vo.GoodsSkuVo;
import gz.lp.system.api.vo.SpecValueVo;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

import org.hibernate.validator.constraints.Length;

@Data
public class GoodsUpdateValidate implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java serialization from rejecting stored or transmitted
     * instances after a recompile.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The custom IDMust message states that the id must be supplied and be greater than zero.
     */
    @IDMust(message = "id参数必传且需大于0")
    private Integer id;

    /**
     * 商品名称
     */
    @NotEmpty(message = "请输入商品名称")
    @Length(max = 64, message = "商品名称不能大于64个字符")
    private String name;

    /**
     * 商品货号
     */
    @NotEmpty(message = "请输入商品货号")
    @Length(max = 32, message = "商品货号不能大于32个字符")
    private String code;

    /**
     * 商品详细描述
     */
    private String description;

    /**
     * 商品轮播图
     */
    @NotEmpty(message = "请上传商品轮播图")
    private List<String> goodsImage;

    /**
     * 商品分类ID
     */
    @NotEmpty(message = "请选择商品分类")
    private List<Integer> categoryId;

    /**
     * 快递运费类型：1或2
     */
    @NotNull(message = "请选择运费设置")
    @IntegerContains(values = {1, 2}, message = "商品规格值错误")
    private Integer expressType;

    /**
     * 运费模板ID
     */
    private Integer expressTemplateId;

    /**
     * 库存预警
     */
    private Integer stockWarning = 0;

    /**
     * 虚拟销量
     */
    private Integer virtualSalesNum = 0;

    /**
     * 虚拟点击量
     */
    private Integer virtualClickNum = 0;

    /**
     * 商品排序
     */
    private Integer sort = 0;

    /**
     * 商品规格类型：1或2
     */
    @NotNull(message = "请选择商品规格")
    @IntegerContains(values = {1, 2}, message = "商品规格值错误")
    private Integer specType;

    /**
     * 销售状态：0或1
     **/
    @NotNull(message = "请选择销售状态")
    @IntegerContains(values = {0, 1}, message = "销售状态值错误")
    private Integer status;

    /**
     * 商品详情
     **/
    private String content;

    /**
     * 规格可选项
     */
    private List<SpecValueVo> specValue;

    /**
     * 规格内容列表
     */
    private List<GoodsSkuVo> specValueList;

    /**
     * 是否快递发货
     */
    private Integer isExpress;

    /**
     * 是否自提
     */
    private Integer isSelffetch;

    /**
     * 推荐状态
     **/
    private Integer recommended;

    /**
     * 七天无理由退货/退款
     **/
    private Integer seven;
}
