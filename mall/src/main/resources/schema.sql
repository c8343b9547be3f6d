-- Schema of the mall service (MariaDB). Applied at every start, so every statement is idempotent.

-- 门店
CREATE TABLE IF NOT EXISTS store (
    store_id           INT          NOT NULL AUTO_INCREMENT,
    store_name         VARCHAR(255) NULL,
    store_address      VARCHAR(255) NULL,
    store_phone        VARCHAR(32)  NULL,
    store_manager      INT          NULL,
    store_introduction TEXT         NULL,
    store_image        VARCHAR(500) NULL,
    is_enabled         TINYINT(1)   NOT NULL DEFAULT 1,
    is_del             TINYINT(1)   NOT NULL DEFAULT 0,
    created_at         DATETIME     NULL DEFAULT CURRENT_TIMESTAMP,
    updated_at         DATETIME     NULL,
    longitude_latitude VARCHAR(64)  NULL,
    distance           DOUBLE       NULL,
    PRIMARY KEY (store_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

-- 订单主表
CREATE TABLE IF NOT EXISTS store_order (
    id           INT            NOT NULL AUTO_INCREMENT,
    order_id     VARCHAR(64)    NULL,
    mid          INT            NULL,
    total_num    INT            NOT NULL DEFAULT 0,
    total_price  DECIMAL(10, 2) NOT NULL DEFAULT 0.00,
    pay_price    DECIMAL(10, 2) NOT NULL DEFAULT 0.00,
    pay_time     DATETIME       NULL,
    create_time  DATETIME       NULL DEFAULT CURRENT_TIMESTAMP,
    paid         INT            NOT NULL DEFAULT 0,
    is_del       INT            NOT NULL DEFAULT 0,
    update_time  DATETIME       NULL,
    out_trade_no VARCHAR(64)    NULL,
    PRIMARY KEY (id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

-- 订单明细，一个商品一行
CREATE TABLE IF NOT EXISTS store_order_info (
    id                 INT            NOT NULL AUTO_INCREMENT,
    order_id           INT            NULL,
    order_no           VARCHAR(64)    NULL,
    member_id          INT            NULL,
    user_name          VARCHAR(255)   NULL,
    user_phone         VARCHAR(32)    NULL,
    store_id           INT            NULL,
    store_name         VARCHAR(255)   NULL,
    product_id         INT            NULL,
    product_name       VARCHAR(255)   NULL,
    product_type       INT            NOT NULL DEFAULT 1,
    attr_value_id      INT            NULL,
    inventory_id       INT            NULL,
    spec_value         VARCHAR(255)   NULL,
    image              VARCHAR(500)   NULL,
    info               TEXT           NULL,
    price              DECIMAL(10, 2) NOT NULL DEFAULT 0.00,
    vip_price          DECIMAL(10, 2) NOT NULL DEFAULT 0.00,
    pay_num            INT            NOT NULL DEFAULT 0,
    pay_price          DECIMAL(10, 2) NOT NULL DEFAULT 0.00,
    coupon_price       DECIMAL(10, 2) NOT NULL DEFAULT 0.00,
    give_integral      INT            NOT NULL DEFAULT 0,
    use_integral       INT            NOT NULL DEFAULT 0,
    back_integral      INT            NOT NULL DEFAULT 0,
    is_pay             INT            NOT NULL DEFAULT 0,
    pay_time           DATETIME       NULL,
    status             INT            NOT NULL DEFAULT 1,
    verify_code        VARCHAR(32)    NULL,
    clerk_id           INT            NULL,
    clerk_time         DATETIME       NULL,
    is_finish          INT            NOT NULL DEFAULT 0,
    is_periodicity     INT            NOT NULL DEFAULT 0,
    periodicity_day    INT            NOT NULL DEFAULT 0,
    rent_start_time    DATETIME       NULL,
    rent_end_time      DATETIME       NULL,
    is_back            INT            NOT NULL DEFAULT 0,
    is_refund          INT            NOT NULL DEFAULT 0,
    refund_num         INT            NOT NULL DEFAULT 0,
    refund_price       DECIMAL(10, 2) NOT NULL DEFAULT 0.00,
    refund_order       VARCHAR(64)    NULL,
    refund_status      INT            NOT NULL DEFAULT 0,
    refund_apply_time  DATETIME       NULL,
    refund_cancel_time DATETIME       NULL,
    refund_reason      VARCHAR(500)   NULL,
    refund_reason_time DATETIME       NULL,
    refund_remark      VARCHAR(500)   NULL,
    refund_time        DATETIME       NULL,
    create_time        DATETIME       NULL DEFAULT CURRENT_TIMESTAMP,
    update_time        DATETIME       NULL,
    PRIMARY KEY (id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

-- 退款记录
CREATE TABLE IF NOT EXISTS order_refund_info (
    id                  INT            NOT NULL AUTO_INCREMENT,
    store_order_info_id INT            NULL,
    refund_num          INT            NOT NULL DEFAULT 0,
    refund_price        DECIMAL(10, 2) NOT NULL DEFAULT 0.00,
    oper_id             INT            NULL,
    create_time         DATETIME       NULL DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

-- 购物车
CREATE TABLE IF NOT EXISTS shopping_cart (
    id          INT          NOT NULL AUTO_INCREMENT,
    member_id   INT          NULL,
    product_id  INT          NULL,
    spec_id     INT          NULL,
    sku_values  VARCHAR(255) NULL,
    store_id    INT          NULL,
    quantity    INT          NOT NULL DEFAULT 1,
    is_del      INT          NOT NULL DEFAULT 0,
    create_time DATETIME     NULL DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

-- 优惠券
CREATE TABLE IF NOT EXISTS coupon (
    id            INT            NOT NULL AUTO_INCREMENT,
    coupon_name   VARCHAR(255)   NULL,
    coupon_type   INT            NULL,
    face_value    DECIMAL(10, 2) NOT NULL DEFAULT 0.00,
    discount      INT            NOT NULL DEFAULT 0,
    usage_scope   INT            NULL,
    limit_amount  DECIMAL(10, 2) NOT NULL DEFAULT 0.00,
    start_time    DATETIME       NULL,
    end_time      DATETIME       NULL,
    link_id       VARCHAR(1000)  NULL,
    coupon_number INT            NOT NULL DEFAULT 0,
    use_number    INT            NOT NULL DEFAULT 0,
    coupon_status INT            NOT NULL DEFAULT 1,
    create_time   DATETIME       NULL DEFAULT CURRENT_TIMESTAMP,
    update_time   DATETIME       NULL,
    PRIMARY KEY (id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

-- 优惠券领取/使用记录
CREATE TABLE IF NOT EXISTS coupon_usage (
    id           INT      NOT NULL AUTO_INCREMENT,
    coupon_id    INT      NULL,
    user_id      INT      NULL,
    order_id     INT      NULL,
    pick_up_time DATETIME NULL,
    use_time     DATETIME NULL,
    is_use       INT      NOT NULL DEFAULT 0,
    PRIMARY KEY (id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

-- 门店商品规格库存
CREATE TABLE IF NOT EXISTS inventory (
    inventory_id INT      NOT NULL AUTO_INCREMENT,
    store_id     INT      NULL,
    spec_id      INT      NULL,
    stock        INT      NOT NULL DEFAULT 0,
    safety_stock INT      NOT NULL DEFAULT 0,
    status       INT      NOT NULL DEFAULT 1,
    is_del       INT      NOT NULL DEFAULT 0,
    created_at   DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    updated_at   DATETIME NULL,
    PRIMARY KEY (inventory_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

-- 会员
CREATE TABLE IF NOT EXISTS member (
    id             INT            NOT NULL AUTO_INCREMENT,
    member_id      VARCHAR(32)    NULL,
    openid         VARCHAR(64)    NULL,
    nickname       VARCHAR(255)   NULL,
    avatar         VARCHAR(500)   NULL,
    phone          VARCHAR(32)    NULL,
    gender         INT            NOT NULL DEFAULT 0,
    points         INT            NOT NULL DEFAULT 0,
    total_points   INT            NOT NULL DEFAULT 0,
    frozen_points  INT            NOT NULL DEFAULT 0,
    manager_points INT            NOT NULL DEFAULT 0,
    manager_id     INT            NULL,
    balance        DECIMAL(10, 2) NOT NULL DEFAULT 0.00,
    is_vip         INT            NOT NULL DEFAULT 0,
    login_num      INT            NOT NULL DEFAULT 0,
    login_ip       VARCHAR(64)    NULL,
    last_time      DATETIME       NULL,
    create_time    DATETIME       NULL DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

-- 会员上下级关系
CREATE TABLE IF NOT EXISTS member_junior (
    id          INT      NOT NULL AUTO_INCREMENT,
    member_id   INT      NULL,
    junior_id   INT      NULL,
    create_time DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

-- 冻结积分记录
CREATE TABLE IF NOT EXISTS member_points_frozen (
    id                  INT      NOT NULL AUTO_INCREMENT,
    member_id           INT      NULL,
    store_order_info_id INT      NULL,
    back_integral       INT      NOT NULL DEFAULT 0,
    buy_num             INT      NOT NULL DEFAULT 0,
    create_time         DATETIME NULL DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

-- 会员租赁商品
CREATE TABLE IF NOT EXISTS member_rent_product (
    id            INT         NOT NULL AUTO_INCREMENT,
    member_id     INT         NULL,
    product_id    INT         NULL,
    spec_id       INT         NULL,
    store_id      INT         NULL,
    order_info_id INT         NULL,
    order_no      VARCHAR(64) NULL,
    start_time    DATETIME    NULL,
    end_time      DATETIME    NULL,
    back_time     DATETIME    NULL,
    push_status   INT         NOT NULL DEFAULT 1,
    create_time   DATETIME    NULL DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

-- 积分日志
CREATE TABLE IF NOT EXISTS points_log (
    id            INT          NOT NULL AUTO_INCREMENT,
    member_id     INT          NULL,
    old_points    INT          NOT NULL DEFAULT 0,
    new_points    INT          NOT NULL DEFAULT 0,
    change_amount INT          NOT NULL DEFAULT 0,
    change_type   INT          NULL,
    reason        VARCHAR(255) NULL,
    biz_id        VARCHAR(64)  NULL,
    admin         INT          NULL,
    admin_name    VARCHAR(255) NULL,
    create_time   DATETIME     NULL DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

-- 套餐推送统计
CREATE TABLE IF NOT EXISTS push_statistics (
    id           INT      NOT NULL AUTO_INCREMENT,
    total_num    INT      NOT NULL DEFAULT 0,
    success_num  INT      NOT NULL DEFAULT 0,
    fail_num     INT      NOT NULL DEFAULT 0,
    push_type    INT      NULL,
    push_time    DATETIME NULL,
    re_push_time DATETIME NULL,
    fail_data    LONGTEXT NULL,
    re_id        INT      NULL,
    PRIMARY KEY (id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

-- 二手物品
CREATE TABLE IF NOT EXISTS second_hand_items (
    item_id       INT            NOT NULL AUTO_INCREMENT,
    member_id     INT            NULL,
    title         VARCHAR(255)   NULL,
    description   TEXT           NULL,
    price         DECIMAL(10, 2) NOT NULL DEFAULT 0.00,
    contact_phone VARCHAR(32)    NULL,
    status        INT            NOT NULL DEFAULT 1,
    created_at    DATETIME       NULL DEFAULT CURRENT_TIMESTAMP,
    updated_at    DATETIME       NULL,
    PRIMARY KEY (item_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

-- 二手物品图片
CREATE TABLE IF NOT EXISTS item_images (
    image_id   INT          NOT NULL AUTO_INCREMENT,
    item_id    INT          NULL,
    image_url  VARCHAR(500) NULL,
    sort       INT          NOT NULL DEFAULT 0,
    created_at DATETIME     NULL DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (image_id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

-- 商品
CREATE TABLE IF NOT EXISTS la_goods (
    id                  INT            NOT NULL AUTO_INCREMENT,
    name                VARCHAR(255)   NULL,
    image               VARCHAR(500)   NULL,
    status              INT            NOT NULL DEFAULT 0,
    sort                INT            NOT NULL DEFAULT 0,
    vip_ratio           INT            NOT NULL DEFAULT 0,
    periodicity_day     INT            NOT NULL DEFAULT 0,
    scale_ratio         INT            NOT NULL DEFAULT 0,
    integral_ratio      INT            NOT NULL DEFAULT 0,
    push_type           INT            NOT NULL DEFAULT 0,
    is_delete           INT            NOT NULL DEFAULT 0,
    PRIMARY KEY (id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

-- 商品分类
CREATE TABLE IF NOT EXISTS la_goods_category (
    id          INT          NOT NULL AUTO_INCREMENT,
    pid         INT          NOT NULL DEFAULT 0,
    level       INT          NOT NULL DEFAULT 1,
    name        VARCHAR(255) NULL,
    code        VARCHAR(64)  NULL,
    image       VARCHAR(500) NULL,
    sort        INT          NOT NULL DEFAULT 0,
    is_show     INT          NOT NULL DEFAULT 1,
    is_delete   INT          NOT NULL DEFAULT 0,
    create_time DATETIME     NULL DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME     NULL,
    PRIMARY KEY (id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

-- 商品与分类的关联
CREATE TABLE IF NOT EXISTS la_goods_category_index (
    id          INT NOT NULL AUTO_INCREMENT,
    goods_id    INT NULL,
    category_id INT NULL,
    PRIMARY KEY (id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

-- 商品轮播图
CREATE TABLE IF NOT EXISTS la_goods_image (
    id       INT          NOT NULL AUTO_INCREMENT,
    goods_id INT          NULL,
    image    VARCHAR(500) NULL,
    sort     INT          NOT NULL DEFAULT 0,
    PRIMARY KEY (id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

-- 商品规格(SKU)
CREATE TABLE IF NOT EXISTS la_goods_sku (
    id            INT            NOT NULL AUTO_INCREMENT,
    goods_id      INT            NULL,
    image         VARCHAR(500)   NULL,
    sku_value_ids VARCHAR(255)   NULL,
    sku_value_arr VARCHAR(255)   NULL,
    price         DECIMAL(10, 2) NOT NULL DEFAULT 0.00,
    PRIMARY KEY (id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

-- 商品规格名
CREATE TABLE IF NOT EXISTS la_goods_sku_name (
    id       INT          NOT NULL AUTO_INCREMENT,
    goods_id INT          NULL,
    name     VARCHAR(255) NULL,
    PRIMARY KEY (id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

-- 商品规格值
CREATE TABLE IF NOT EXISTS la_goods_sku_value (
    id          INT          NOT NULL AUTO_INCREMENT,
    goods_id    INT          NULL,
    sku_name_id INT          NULL,
    value       VARCHAR(255) NULL,
    PRIMARY KEY (id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

-- 文件地址
CREATE TABLE IF NOT EXISTS file_url (
    id        BIGINT        NOT NULL AUTO_INCREMENT,
    local_url VARCHAR(1000) NULL,
    PRIMARY KEY (id)
) ENGINE = InnoDB DEFAULT CHARSET = utf8mb4;

-- 积分商品分类：门店商品列表按 code123 找出该分类，给其商品现金加积分价格
INSERT INTO la_goods_category (pid, level, name, code)
SELECT 0, 1, '积分商品', 'code123' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM la_goods_category WHERE code = 'code123');
