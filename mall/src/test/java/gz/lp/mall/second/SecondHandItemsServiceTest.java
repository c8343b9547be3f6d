/*
 * Exercises SecondHandItemsService against the database. Each test creates items through
 * insertSecond via the item helper, then checks the result with plain SQL through jdbc or through
 * the service's own query calls. Every title starts with TAG, so a title filter only matches rows
 * this class made.
 */
package gz.lp.mall.second;

import gz.lp.mall.MallTestSupport;
import gz.lp.mall.second.service.SecondHandItemsService;
import gz.lp.system.api.domain.param.AddAndEditSecondParam;
import gz.lp.system.api.domain.param.DeleteSecondParam;
import gz.lp.system.api.domain.param.ItemImagesParam;
import gz.lp.system.api.domain.param.QuerySecondParam;
import gz.lp.system.api.domain.param.SecondParam;
import gz.lp.system.api.domain.vo.SecondDetailsVo;
import gz.lp.system.api.domain.vo.SecondVo;

import com.baomidou.mybatisplus.core.metadata.IPage;

import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** The public calls of SecondHandItemsService. */
class SecondHandItemsServiceTest extends MallTestSupport {

    /**
     * Static, so it is built once per class load and shared by every test. Each test appends its
     * own suffix ("I", "U", "D1", …) to keep its titles apart.
     */
    static final String TAG = "sh" + UUID.randomUUID().toString().substring(0, 8);

    @Autowired
    SecondHandItemsService service;

    /**
     * Builds one image parameter. New images pass null for both imageId and itemId.
     */
    ItemImagesParam image(Integer imageId, Integer itemId, String url, int sort) {
        ItemImagesParam p = new ItemImagesParam();
        p.setImageId(imageId);
        p.setItemId(itemId);
        p.setImageUrl(url);
        p.setSort(sort);
        return p;
    }

    /**
     * Inserts an item for member 7 priced 12.50 with the given images. The tests use the returned
     * value as item_id in their SQL, so insertSecond must return the new item's id.
     */
    int item(String title, int status, ItemImagesParam... images) {
        SecondParam s = new SecondParam();
        s.setMemberId(7);
        s.setTitle(TAG + title);
        s.setPrice(new BigDecimal("12.50"));
        s.setStatus(status);
        AddAndEditSecondParam p = new AddAndEditSecondParam();
        p.setSecondParam(s);
        p.setItemImagesParams(List.of(images));
        return service.insertSecond(p);
    }

    @Test
    void insertSecondWritesItemAndImages() {
        // Two images were passed, so two item_images rows must exist for the item.
        int id = item("I", 1, image(null, null, "a.png", 1), image(null, null, "b.png", 2));
        assertEquals(TAG + "I", jdbc.queryForObject("select title from second_hand_items where item_id = ?", String.class, id));
        assertEquals(2, jdbc.queryForObject("select count(*) from item_images where item_id = ?", Integer.class, id));
    }

    @Test
    void updateSecondRemovesImagesWithItemIdAndAddsNewOnes() {
        int id = item("U", 1, image(null, null, "old.png", 1));
        // The id the insert gave the single image, used below to send that image back as an
        // existing one.
        int oldImage = jdbc.queryForObject("select image_id from item_images where item_id = ?", Integer.class, id);
        SecondParam s = new SecondParam();
        s.setItemId(id);
        s.setTitle(TAG + "U2");
        AddAndEditSecondParam p = new AddAndEditSecondParam();
        p.setSecondParam(s);
        // The old image is resent with its image id and item id, and the new one with neither. The
        // check below expects only new.png to remain, so an image carrying an item id is removed
        // and one without is added.
        p.setItemImagesParams(List.of(image(oldImage, id, "old.png", 1), image(null, null, "new.png", 2)));
        assertEquals(1, service.updateSecond(p));
        assertEquals(List.of("new.png"), jdbc.queryForList("select image_url from item_images where item_id = ?", String.class, id));
        assertEquals(TAG + "U2", jdbc.queryForObject("select title from second_hand_items where item_id = ?", String.class, id));
        // Price was left null in the update, yet the stored 12.50 must be unchanged, so fields
        // that are not sent are not overwritten.
        assertEquals(0, new BigDecimal("12.50").compareTo(
                jdbc.queryForObject("select price from second_hand_items where item_id = ?", BigDecimal.class, id)));
    }

    @Test
    void deleteSecond() {
        int a = item("D1", 1);
        int b = item("D2", 1);
        DeleteSecondParam p = new DeleteSecondParam();
        p.setItemId(List.of(a, b));
        // The service must report one deleted row per id given, here 2.
        assertEquals(2, service.deleteSecond(p));
    }

    @Test
    void querySecondFiltersAndGivesFirstImage() {
        // The images are given with sort 2 before sort 1, so the expected q1.png proves the list
        // picks the image by sort, not by insert order.
        int on = item("Q", 1, image(null, null, "q2.png", 2), image(null, null, "q1.png", 1));
        // Same title but status 0. The status filter of 1 must leave it out, which is why the
        // total is 1.
        item("Q", 0);
        QuerySecondParam q = new QuerySecondParam();
        q.setTitle(TAG + "Q");
        q.setStatus(1);
        IPage<SecondVo> page = service.querySecond(q);
        assertEquals(1, page.getTotal());
        assertEquals(on, page.getRecords().get(0).getItemId());
        assertEquals("q1.png", page.getRecords().get(0).getImageUrl());
    }

    @Test
    void queryDetailGivesItemWithImages() {
        int id = item("T", 1, image(null, null, "t.png", 1));
        SecondDetailsVo d = service.queryDetail(id);
        assertEquals(TAG + "T", d.getDetailSecondVo().getTitle());
        assertEquals("t.png", d.getItemImages().get(0).getImageUrl());
        // An id of 0 must be refused with IllegalArgumentException carrying this exact message,
        // not answered with null.
        assertEquals("商品ID不合法", assertThrows(IllegalArgumentException.class, () -> service.queryDetail(0)).getMessage());
    }
}
