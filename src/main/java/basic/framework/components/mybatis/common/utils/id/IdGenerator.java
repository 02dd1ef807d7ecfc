package basic.framework.components.mybatis.common.utils.id;

/**
 * 主键生成器
 *
 */
interface IdGenerator {

    /**
     * 生成下一个ID。
     *
     * @return 生成的long类型的ID
     */
    long nextId();
}
