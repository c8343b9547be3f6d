package gz.lp.common.core.web.controller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 控制器基类
 */
public abstract class BaseController {
    protected final Logger logger = LoggerFactory.getLogger(getClass());
}
