/*
 * Reads, adds, edits, soft-deletes and lists goods categories, which are stored as rows linked by
 * pid. Any method that needs the tree loads every undeleted row at once through listAlive and
 * rebuilds the parent-child links in memory with groupByPid. descendantsOf then walks them
 * breadth-first, and toNode turns them into nested JSON. Level is stored rather than derived, so
 * add and edit compute it from the parent, and edit shifts a moved category's whole subtree by the
 * same amount. Show-flag changes are never written to descendants here; edit and change return
 * those rows for the caller to update.
 */
package gz.lp.mall.product.service.impl;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import gz.lp.common.core.exception.ServiceException;
import gz.lp.mall.product.entity.GoodsCategory;
import gz.lp.mall.product.mapper.GoodsCategoryIndexMapper;
import gz.lp.mall.product.mapper.GoodsCategoryMapper;
import gz.lp.mall.product.param.GoodsCategoryCreateValidate;
import gz.lp.mall.product.param.GoodsCategoryUpdateValidate;
import gz.lp.mall.product.service.IGoodsCategoryService;
import gz.lp.mall.product.vo.GoodsCategoryVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 商品分类 服务实现类. Categories are never removed from the table: deleting one sets is_delete 1,
 * and every read here skips such rows. A category with pid 0 (or none) is top-level, at level 1.
 */
@Service
public class GoodsCategoryServiceImpl extends ServiceImpl<GoodsCategoryMapper, GoodsCategory> implements IGoodsCategoryService {

    /**
     * Used only by del, to count the goods linked to a category.
     */
    @Autowired
    private GoodsCategoryIndexMapper goodsCategoryIndexMapper;

    @Override
    public JSONArray listCategory() {
        List<GoodsCategory> all = listAlive();
        // Grouping keeps listAlive's order (sort, then id) within each sibling list, and that is
        // the order the tree shows.
        Map<Integer, List<GoodsCategory>> byPid = groupByPid(all);
        JSONArray tree = new JSONArray();
        // Shared across all roots, so a category reached once is not rendered again. It also ends
        // the recursion if stored pids ever form a loop.
        Set<Integer> visited = new HashSet<>();
        // Only chains that reach pid 0 are shown. A live category whose parent is deleted or
        // missing sits in byPid under a key no node visits, so it is left out.
        for (GoodsCategory root : byPid.getOrDefault(0, Collections.emptyList())) {
            tree.add(toNode(root, byPid, visited));
        }
        return tree;
    }

    @Override
    public GoodsCategoryVo detail(Integer id) {
        GoodsCategory category = baseMapper.queryInfo(id);
        // The deleted check is applied to whatever queryInfo returns, so a soft-deleted row reads
        // as missing.
        if (category == null || isDeleted(category)) {
            throw new ServiceException("分类不存在");
        }
        GoodsCategoryVo vo = new GoodsCategoryVo();
        // Copies same-named properties onto the VO; any VO field with no match in GoodsCategory
        // keeps its default.
        BeanUtils.copyProperties(category, vo);
        return vo;
    }

    @Override
    public void add(GoodsCategoryCreateValidate createValidate) {
        // A null pid and pid 0 both mean top level. A negative pid also skips the parent check
        // below and is stored as given, with level 1.
        int pid = createValidate.getPid() == null ? 0 : createValidate.getPid();
        int level = 1;
        if (pid > 0) {
            // A deleted parent is refused the same way as a missing one.
            GoodsCategory parent = getAlive(pid);
            if (parent == null) {
                throw new ServiceException("上级分类不存在");
            }
            // The level is one below the parent's, and a parent with no level counts as 1. For
            // example, a parent at level 2 gives level 3.
            level = levelOf(parent) + 1;
        }
        GoodsCategory category = new GoodsCategory();
        category.setPid(pid);
        category.setLevel(level);
        category.setName(createValidate.getName());
        category.setCode(createValidate.getCode());
        category.setImage(createValidate.getImage());
        category.setSort(createValidate.getSort() == null ? 0 : createValidate.getSort());
        category.setIsShow(createValidate.getIsShow() == null ? 1 : createValidate.getIsShow());
        // New rows start undeleted, so listAlive and getAlive see them.
        category.setIsDelete(0);
        // One timestamp serves both fields, so a new row's create and update times are equal.
        Date now = new Date();
        category.setCreateTime(now);
        category.setUpdateTime(now);
        baseMapper.insert(category);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<GoodsCategory> edit(GoodsCategoryUpdateValidate updateValidate) {
        // getAlive returns null both for a null id and for a deleted row, so either case gives the
        // same error.
        GoodsCategory category = getAlive(updateValidate.getId());
        if (category == null) {
            throw new ServiceException("分类不存在");
        }
        // Read before any setter runs, so the show-flag comparison at the end sees the stored
        // value.
        Integer oldShow = category.getIsShow();
        Date now = new Date();
        // Loaded once: the same objects get moved levels and are what edit returns, so the
        // caller's batch update writes back current values.
        List<GoodsCategory> descendants = descendantsOf(List.of(category.getId()), listAlive());

        Integer newPid = updateValidate.getPid();
        // Levels are recomputed only on a real move. A null pid leaves the parent alone, and so
        // does a pid equal to the current one, with a stored null pid counted as 0.
        if (newPid != null && !newPid.equals(category.getPid() == null ? 0 : category.getPid())) {
            int level = 1;
            if (newPid > 0) {
                // Moving a category under itself or under any of its descendants would cut that
                // branch off from the root. descendants was loaded before any change, so it is the
                // full current subtree.
                boolean underItself = newPid.equals(category.getId())
                        || descendants.stream().anyMatch(c -> newPid.equals(c.getId()));
                if (underItself) {
                    throw new ServiceException("上级分类不能是自身或其下级分类");
                }
                // Checked after the loop test; a deleted target parent gets the not-found error.
                GoodsCategory parent = getAlive(newPid);
                if (parent == null) {
                    throw new ServiceException("上级分类不存在");
                }
                level = levelOf(parent) + 1;
            }
            // The whole subtree moves by this amount. For example, a level-3 category moved under
            // a level-1 parent becomes level 2, the shift is -1, and its level-4 child becomes
            // level 3.
            int shift = level - levelOf(category);
            // A negative pid lands here as top level: it is stored as 0, and the level stays 1.
            category.setPid(Math.max(newPid, 0));
            category.setLevel(level);
            // A move to a parent at the same depth changes only pid, so the descendants need no
            // write.
            if (shift != 0) {
                for (GoodsCategory d : descendants) {
                    d.setLevel(levelOf(d) + shift);
                    d.setUpdateTime(now);
                }
                // Descendants are written in this transaction before the category itself. If a
                // later step throws, rollbackFor = Exception.class undoes both writes.
                updateBatchById(descendants);
            }
        }
        // Only null fields are skipped; an empty string still overwrites the stored value.
        if (updateValidate.getName() != null) {
            category.setName(updateValidate.getName());
        }
        if (updateValidate.getCode() != null) {
            category.setCode(updateValidate.getCode());
        }
        if (updateValidate.getImage() != null) {
            category.setImage(updateValidate.getImage());
        }
        if (updateValidate.getSort() != null) {
            category.setSort(updateValidate.getSort());
        }
        if (updateValidate.getIsShow() != null) {
            category.setIsShow(updateValidate.getIsShow());
        }
        category.setUpdateTime(now);
        // Written before the show check, so the category itself is saved even when no descendants
        // are returned.
        baseMapper.updateById(category);

        // The comparison is against the value loaded at the start. Sending the same flag again is
        // not a change, while a stored null flag counts as changed by any non-null input.
        boolean showChanged = updateValidate.getIsShow() != null && !updateValidate.getIsShow().equals(oldShow);
        if (!showChanged || descendants.isEmpty()) {
            // Null, not an empty list, tells the caller there is nothing to cascade. That covers
            // both an unchanged flag and a category with no descendants.
            return null;
        }
        // isShow is not set on these rows here; they are to take the new flag, which is left to
        // the caller.
        descendants.forEach(d -> d.setUpdateTime(now));
        return descendants;
    }

    @Override
    public void del(Integer id) {
        GoodsCategory category = getAlive(id);
        if (category == null) {
            throw new ServiceException("分类不存在");
        }
        // Only undeleted children are counted, so a category whose children were all deleted can
        // itself be deleted.
        Long children = baseMapper.selectCount(new LambdaQueryWrapper<GoodsCategory>()
                .eq(GoodsCategory::getPid, id)
                .eq(GoodsCategory::getIsDelete, 0));
        if (children != null && children > 0) {
            throw new ServiceException("该分类下存在子分类，不能删除");
        }
        Integer goodsNum = goodsCategoryIndexMapper.queryGoodsNum(id);
        // A null count from queryGoodsNum is treated as no goods.
        if (goodsNum != null && goodsNum > 0) {
            throw new ServiceException("该分类下存在商品，不能删除");
        }
        category.setIsDelete(1);
        category.setUpdateTime(new Date());
        baseMapper.updateById(category);
    }

    @Override
    public List<GoodsCategory> change(List<Integer> ids) {
        List<GoodsCategory> result = new ArrayList<>();
        // Null and empty input both give an empty list, never null.
        if (ids == null || ids.isEmpty()) {
            return result;
        }
        List<GoodsCategory> all = listAlive();
        Set<Integer> wanted = new HashSet<>(ids);
        List<Integer> found = new ArrayList<>();
        // Ids with no live category are dropped silently, and the result follows listAlive's order
        // rather than the order of ids.
        for (GoodsCategory c : all) {
            if (wanted.contains(c.getId())) {
                result.add(c);
                found.add(c.getId());
            }
        }
        Set<Integer> taken = new HashSet<>(found);
        // descendantsOf leaves out the requested ids themselves. The result is therefore each
        // found category once, followed by everything under them, nearest first.
        for (GoodsCategory d : descendantsOf(found, all)) {
            if (taken.add(d.getId())) {
                result.add(d);
            }
        }
        Date now = new Date();
        // Every returned row gets the same time, so the caller's write stamps them together.
        result.forEach(c -> c.setUpdateTime(now));
        return result;
    }

    @Override
    public JSONArray queryThree(Integer id) {
        List<GoodsCategory> all = listAlive();
        // A null scope means no filter, which happens for a null, zero or negative id. An id given
        // but not found leaves the scope empty, so the result is empty rather than every level-3
        // category.
        Set<Integer> scope = id != null && id > 0 ? new HashSet<>() : null;
        if (scope != null && all.stream().anyMatch(c -> id.equals(c.getId()))) {
            scope.add(id);
            // The scope is the category plus its whole subtree. It therefore finds level 3 whether
            // the id is at level 1, 2 or 3, while an id below level 3 yields nothing.
            descendantsOf(List.of(id), all).forEach(c -> scope.add(c.getId()));
        }
        Map<Integer, List<GoodsCategory>> byPid = groupByPid(all);
        JSONArray result = new JSONArray();
        for (GoodsCategory c : all) {
            // Level is read from the stored column, not from the depth in the tree, so the result
            // relies on level staying in step with pid.
            if (levelOf(c) == 3 && (scope == null || scope.contains(c.getId()))) {
                // A fresh visited set per node, because each level-3 category is rendered as a
                // root of its own, with its subtree.
                result.add(toNode(c, byPid, new HashSet<>()));
            }
        }
        return result;
    }

    /** Categories not deleted, in sort order, then id. */
    private List<GoodsCategory> listAlive() {
        // Ordering by sort and then id keeps sibling order stable when sort values tie, and every
        // list and tree built here inherits that order.
        return baseMapper.selectList(new LambdaQueryWrapper<GoodsCategory>()
                .eq(GoodsCategory::getIsDelete, 0)
                .orderByAsc(GoodsCategory::getSort)
                .orderByAsc(GoodsCategory::getId));
    }

    /**
     * Returns null for a null id, a missing row or a deleted row, so callers need only one null
     * check.
     */
    private GoodsCategory getAlive(Integer id) {
        if (id == null) {
            return null;
        }
        GoodsCategory category = baseMapper.selectById(id);
        return category == null || isDeleted(category) ? null : category;
    }

    private static boolean isDeleted(GoodsCategory category) {
        return Objects.equals(category.getIsDelete(), 1);
    }

    private static int levelOf(GoodsCategory category) {
        // A missing level counts as 1, the top level, so arithmetic on levels never meets null.
        return category.getLevel() == null ? 1 : category.getLevel();
    }

    /** Children lists by parent id (a missing pid counts as 0), keeping the order of the input. */
    private static Map<Integer, List<GoodsCategory>> groupByPid(List<GoodsCategory> all) {
        Map<Integer, List<GoodsCategory>> byPid = new LinkedHashMap<>();
        for (GoodsCategory c : all) {
            // A null pid is grouped with the top-level categories under key 0.
            int pid = c.getPid() == null ? 0 : c.getPid();
            byPid.computeIfAbsent(pid, k -> new ArrayList<>()).add(c);
        }
        return byPid;
    }

    /** All categories below the given ones, nearest first. */
    private static List<GoodsCategory> descendantsOf(List<Integer> rootIds, List<GoodsCategory> all) {
        Map<Integer, List<GoodsCategory>> byPid = groupByPid(all);
        List<GoodsCategory> result = new ArrayList<>();
        // Seeding seen with the roots keeps them out of the result. Together with the return value
        // of add, it also stops a category from being taken twice and stops a loop of pids from
        // running forever.
        Set<Integer> seen = new HashSet<>(rootIds);
        // Breadth-first: each pass collects the children of the previous pass. For example, roots
        // [1] with 2 under 1 and 3 under 2 give [2], then [3], so the result is [2, 3].
        List<Integer> level = new ArrayList<>(rootIds);
        while (!level.isEmpty()) {
            List<Integer> next = new ArrayList<>();
            for (Integer pid : level) {
                for (GoodsCategory child : byPid.getOrDefault(pid, Collections.emptyList())) {
                    if (seen.add(child.getId())) {
                        result.add(child);
                        next.add(child.getId());
                    }
                }
            }
            level = next;
        }
        return result;
    }

    /**
     * Recursively turns a category and its unvisited children into JSON, using the same keys for
     * every node and an empty children array on leaves.
     */
    private static JSONObject toNode(GoodsCategory c, Map<Integer, List<GoodsCategory>> byPid, Set<Integer> visited) {
        // Marked before the children are walked, so a pid loop back to this node ends instead of
        // recursing forever.
        visited.add(c.getId());
        JSONObject node = new JSONObject();
        node.put("id", c.getId());
        node.put("pid", c.getPid());
        node.put("level", c.getLevel());
        node.put("name", c.getName());
        node.put("code", c.getCode());
        node.put("image", c.getImage());
        node.put("sort", c.getSort());
        node.put("isShow", c.getIsShow());
        node.put("createTime", c.getCreateTime());
        node.put("updateTime", c.getUpdateTime());
        JSONArray children = new JSONArray();
        // Children keep the order from groupByPid, which is sort and then id.
        for (GoodsCategory child : byPid.getOrDefault(c.getId(), Collections.emptyList())) {
            if (!visited.contains(child.getId())) {
                children.add(toNode(child, byPid, visited));
            }
        }
        node.put("children", children);
        return node;
    }
}
