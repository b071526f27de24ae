package com.elmeno.ble;

/**
 * 错误码枚举值
 */

public class NlsBleStatus {
    /* 通用错误码 **/
    public static final int RET_OK = 0;
    /**
     * General results: 0 is success, and -1 to -4 are generic failures. They stay clear of the
     * stack-derived codes below, which start at -1100.
     */
    public static final int RET_FAIL = -1;
    public static final int ERR_TIMEOUT = -2;
    public static final int ERR_PENDING = -3;
    public static final int ERR_PARAMETER = -4;

    /**
     * A stack status is mapped to a code by adding a prefix and negating. Connection status 0x13
     * (19) becomes -(2000+19) = -2019, and GATT status 0x85 (133) becomes -2133. GATT and ATT
     * statuses use 3000, so ATT 0x05 becomes -3005 and GATT 0x80 becomes -3128. ERR_CONN_TIMEOUT
     * (-1100) is defined directly rather than derived. Match codes against the constants, not by
     * range: ERR_TOO_MANY_OPEN_CONNECTIONS is -3257, below -3000.
     */
    private static final int PREFIX_ERR_GATT = 3000,
                             PREFIX_ERR_GATT_CONN = 2000;

    /* BLE连接错误码 **/
    public static final int ERR_GATT_CONN_L2C_FAILURE       = -PREFIX_ERR_GATT_CONN - 1,       /* general L2CAP error or delayed CONNECT error*/
                            ERR_GATT_CONN_TIMEOUT           = -PREFIX_ERR_GATT_CONN - 8,       /* 08 connection timeout */
                            ERR_GATT_CONN_TERMINATE_PEER_USER = -PREFIX_ERR_GATT_CONN - 19,    /* 13 connection terminated by peer user */
                            ERR_GATT_CONN_TERMINATE_LOCAL_HOST    = -PREFIX_ERR_GATT_CONN - 22, /* 16 connection terminated by local host */
                            ERR_GATT_CONN_LMP_TIMEOUT       = -PREFIX_ERR_GATT_CONN - 34,      /* 22 connection failed for LMP response tout */
                            ERR_GATT_CONN_FAIL_ESTABLISH    = -PREFIX_ERR_GATT_CONN - 62,	   /* 3E connection failed to be established / sync timeout */
                            ERR_GATT_CONN_CANCEL            = -PREFIX_ERR_GATT_CONN - 256,	   /* 0x0100 connection cancelled  */
                            ERR_GATT_ERROR                  = -PREFIX_ERR_GATT_CONN - 133,     /* 85 GATT ERROR*/
                            ERR_CONN_TIMEOUT                = -1100,                           /* 自定义错误码，表示connect方法调用超时 */
                            ERR_TOO_MANY_OPEN_CONNECTIONS   = -PREFIX_ERR_GATT_CONN - 1257;    /* 连接数量超出蓝牙协议栈限制错误 */

    /* BLE通用错误码 **/
    public static final int ERR_GATT_NO_RESOURCES           = -PREFIX_ERR_GATT - 128,   /* 0x80 insufficient resources*/
                            ERR_GATT_INTERNAL_ERROR         = -PREFIX_ERR_GATT - 129,   /* 0x81 internal error*/
                            ERR_GATT_WRONG_STATE            = -PREFIX_ERR_GATT - 130,   /* 0x82 wrong state*/
                            ERR_GATT_DB_FULL                = -PREFIX_ERR_GATT - 131,   /* 0x83 db full*/
                            ERR_GATT_BUSY                   = -PREFIX_ERR_GATT - 132,   /* 0x84 busy*/
                            ERR_GATT_CMD_STARTED            = -PREFIX_ERR_GATT - 134,   /* 0x86 cmd started*/
                            ERR_GATT_ILLEGAL_PARAMETER      = -PREFIX_ERR_GATT - 135,   /* 0x87 illegal parameter*/
                            ERR_GATT_PENDING                = -PREFIX_ERR_GATT - 136,   /* 0x88 pending */
                            ERR_GATT_AUTH_FAIL              = -PREFIX_ERR_GATT - 137,   /* 0x89 encryption failure */
                            ERR_GATT_MORE                   = -PREFIX_ERR_GATT - 138,   /* 0x8a more */
                            ERR_GATT_INVALID_CFG            = -PREFIX_ERR_GATT - 139,   /* 0x8b invalid configuration */
                            ERR_GATT_SERVICE_STARTED        = -PREFIX_ERR_GATT - 140,   /* 0x8c service started */
                            ERR_GATT_ENCRYPTED_NO_MITM      = -PREFIX_ERR_GATT - 141,   /* 0x8d encrypted no mitm */
                            ERR_GATT_NOT_ENCRYPTED          = -PREFIX_ERR_GATT - 142,   /* 0x8e not encrypted */
                            ERR_GATT_CONGESTED              = -PREFIX_ERR_GATT - 143,   /* 0x8f congested */
                            ERR_GATT_CCCD_CFG_ERROR         = -PREFIX_ERR_GATT - 253,	  /* 0xfd bonding should be triggered first */
                            ERR_GATT_PROCEDURE_IN_PROGRESS  = -PREFIX_ERR_GATT - 254,   /* 0xfe procedure already in progress */
                            ERR_GATT_VALUE_OUT_OF_RANGE     = -PREFIX_ERR_GATT - 255;   /* 0xff */

    /* ATT通用错误码 **/
    public static final int ERR_GATT_INVALID_HANDLE         = -PREFIX_ERR_GATT - 1,    /* 0x01 invalid handle*/
                            ERR_GATT_READ_NOT_PERMIT        = -PREFIX_ERR_GATT - 2,    /* 0x02 read not permit*/
                            ERR_GATT_WRITE_NOT_PERMIT       = -PREFIX_ERR_GATT - 3,    /* 0x03 write not permit*/
                            ERR_GATT_INVALID_PDU            = -PREFIX_ERR_GATT - 4,    /* 0x04 invalid pdu*/
                            ERR_GATT_INSUF_AUTHENTICATION   = -PREFIX_ERR_GATT - 5,    /* 0x05 authentication fail*/
                            ERR_GATT_REQ_NOT_SUPPORTED      = -PREFIX_ERR_GATT - 6,    /* 0x06 not supported*/
                            ERR_GATT_INVALID_OFFSET         = -PREFIX_ERR_GATT - 7,    /* 0x07 invalid offset*/
                            ERR_GATT_INSUF_AUTHORIZATION    = -PREFIX_ERR_GATT - 8,    /* 0x08 authorization fail*/
                            ERR_GATT_PREPARE_Q_FULL         = -PREFIX_ERR_GATT - 9,    /* 0x09 prepare queue full*/
                            ERR_GATT_NOT_FOUND              = -PREFIX_ERR_GATT - 10,   /* 0x0a not found*/
                            ERR_GATT_NOT_LONG               = -PREFIX_ERR_GATT - 11,   /* 0x0b not long*/
                            ERR_GATT_INSUF_KEY_SIZE         = -PREFIX_ERR_GATT - 12,   /* 0x0c insufficient key size*/
                            ERR_GATT_INVALID_ATTR_LEN       = -PREFIX_ERR_GATT - 13,   /* 0x0d invalid attr len*/
                            ERR_GATT_ERR_UNLIKELY           = -PREFIX_ERR_GATT - 14,   /* 0x0e unlikely error*/
                            ERR_GATT_INSUF_ENCRYPTION       = -PREFIX_ERR_GATT - 15,   /* 0x0f insufficient encryption*/
                            ERR_GATT_UNSUPPORT_GRP_TYPE     = -PREFIX_ERR_GATT - 16,   /* 0x10 unsupported grp type*/
                            ERR_GATT_INSUF_RESOURCE         = -PREFIX_ERR_GATT - 17,   /* 0x11 insufficient resource*/

    /* Controller错误码 **/
                            ERR_GATT_UNACCEPT_CONN_INTERVAL = -PREFIX_ERR_GATT - 59,   /* 0x3b unacceptable conn interval */
                            ERR_GATT_CONTROLLER_BUSY         = -PREFIX_ERR_GATT - 58;   /* 0x3a controller busy*/
}
