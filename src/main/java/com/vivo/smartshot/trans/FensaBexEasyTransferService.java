package com.vivo.smartshot.trans;

import com.vivo.easytransfer.service.EasyTransferService;

/**
 * Easy Transfer 服务的实现
 */
public class FensaBexEasyTransferService extends EasyTransferService {
}
