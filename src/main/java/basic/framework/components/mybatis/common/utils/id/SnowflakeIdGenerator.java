package basic.framework.components.mybatis.common.utils.id;

/**
 * Twitter的Snowflake分布式主键算法
 */
class SnowflakeIdGenerator implements IdGenerator {

    // 开始时间截
    private static final long TWEPOCH = 1361753741828L;

    // sequence 序列，10位
    private long sequence = 0L;
    // 机器id 长度 5位 0~31
    private static final long WORKER_ID_BITS = 5L;
    // 机器id的最大值
    private static final long MAX_WORKER_ID = -1L ^ (-1L << WORKER_ID_BITS);
    // 序列的位数
    private static final long SEQUENCE_BITS = 10L;
    // 机器id向前移动的位数
    private static final long WORKER_ID_SHIFT = SEQUENCE_BITS;
    // 时间戳向前移动的位数
    private static final long TIMESTAMP_LEFT_SHIFT = SEQUENCE_BITS + WORKER_ID_BITS;
    // 序列的最大值
    private static final long SEQUENCE_MASK = -1L ^ (-1L << SEQUENCE_BITS);

    // 上次生成ID的时间截
    private long lastTimestamp = -1L;
    // 机器ID
    private final long workerId;

    /**
     * 生成ID
     *
     * @return long long
     */
    @Override
    public long nextId()  {
        long timestamp = timeGen();
        //如果是同一时间生成的话，就在序列上加一，如果超过序列允许的最大值，就等下一毫秒
        if (this.lastTimestamp == timestamp) {
            // The sequence wraps within 10 bits, 0 to 1023. A wrap to 0 means 1024 ids were used
            // this millisecond, so it waits for a later millisecond.
            this.sequence = (this.sequence + 1) & SEQUENCE_MASK;
            if (this.sequence == 0) {
                timestamp = tilNextMillis(this.lastTimestamp);
            }
        } else {
            this.sequence = 0L;
        }
        // A clock that went backwards could repeat ids already issued, so no id is generated.
        if (timestamp < this.lastTimestamp) {
            throw new IllegalStateException(String.format("Clock moved backwards.  Refusing to generate id for %d milliseconds",
                    this.lastTimestamp - timestamp));
        }
        this.lastTimestamp = timestamp;
        //生成一个64bit的id
        return ((timestamp - TWEPOCH) << TIMESTAMP_LEFT_SHIFT) | (this.workerId << WORKER_ID_SHIFT) | this.sequence;
    }

    /**
     * Instantiates a new Snowflake id worker.
     *
     * @param workerId the worker id
     */
    public SnowflakeIdGenerator(final long workerId) {
        // workerId must be in 0 to 31, since MAX_WORKER_ID is 31.
        if (workerId > MAX_WORKER_ID || workerId < 0) {
            throw new IllegalArgumentException(String.format("worker Id can't be greater than %d or less than 0", MAX_WORKER_ID));
        }
        this.workerId = workerId;
    }

    private long tilNextMillis(final long lastTimestamp) {
        long timestamp = this.timeGen();
        // This busy-waits until the clock passes lastTimestamp.
        while (timestamp <= lastTimestamp) {
            timestamp = this.timeGen();
        }
        return timestamp;
    }

    //当前系统时间
    private long timeGen() {
        return System.currentTimeMillis();
    }
}
