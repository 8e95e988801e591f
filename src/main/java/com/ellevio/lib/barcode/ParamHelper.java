/*
 * Converts between scanner parameter names, or name/value pairs, and a flat byte encoding, and
 * parses that encoding back into a list. Each ParamName maps to one of three code shapes: a single
 * byte, two bytes starting with 0xF0, 0xF1 or 0xF2, or three bytes starting with 0xF4 and then
 * 0xF0, 0xF1 or 0xF2. One getBytes packs only the codes of a name array. The other packs each code
 * followed by its value: one byte for most names, two bytes high byte first for the 0xF4 names.
 * getParamList walks such a byte array and rebuilds the name/value list, so all three tables must
 * stay in step for a round trip.
 */
package com.ellevio.lib.barcode;

import com.ellevio.lib.barcode.type.ParamName;

/**
 * Holds only static methods and one constant, so it is used without an instance. Each call works
 * only on its own local arrays and list, and no call depends on an earlier one.
 */
public class ParamHelper {

	/**
	 * Size of the scratch array in both getBytes methods. An entry writes at most five bytes,
	 * three code bytes plus two value bytes, so up to 819 value entries (819 × 5 = 4095) or 1365
	 * bare names (1365 × 3 = 4095) always fit. Beyond 4096 bytes the write throws
	 * ArrayIndexOutOfBoundsException, because the array is never grown.
	 */
	private static final int MAX_BUFFER_SIZE = 4096;
	
	/**
	 * Encodes only the codes of the given names, back to back in array order, with no value bytes.
	 * Example: {Code39, Aztec, TopPixel} gives 00 F1 3E F4 F0 3E, six bytes. getParamList expects
	 * a value after every code, so it does not parse this output. An empty array gives an empty
	 * result, and a duplicate name is encoded twice. A null array throws NullPointerException in
	 * the for-each, and so does a null element in the enum switch.
	 */
	public static byte[] getBytes(ParamName[] paramNames) {
		
		byte[] arrTemp = new byte[MAX_BUFFER_SIZE];
		// index is both the next write position and, after the loop, the number of bytes written,
		// which sizes the returned copy.
		int index = 0;
		
		for(ParamName paramName : paramNames) {
			
			// Each case writes its whole code and advances index by the code's length. These byte
			// sequences must match the value-encoding getBytes and the decoding table in
			// getParamList, or that name will not survive a round trip.
			switch (paramName) {
			// A two-byte code only identifies a name together with its first byte. The second byte
			// 0x9C here also appears on its own as BaudRate's single-byte code, and getParamList
			// tells the two apart only by whether 0xF1 came first.
			case AimBrightness:						arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x9C; break;
			case AustraliaPost:						arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x23; break;
			case AustraliaPostFormat:				arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0xCE; break;
			case Aztec:								arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x3E; break;
			case AztecInverse:						arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x4D; break;
			case BaudRate:							arrTemp[index++] = (byte)0x9C; break;
			case BeepAfterGoodDecode:				arrTemp[index++] = (byte)0x38; break;
			case BeeperDuration:					arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x74; break;
			case BeeperTone:						arrTemp[index++] = (byte)0x91; break;
			case BeeperVolume:						arrTemp[index++] = (byte)0x8C; break;
			case BitsPerPixel:						arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x2F; break;
			case BooklandEAN:						arrTemp[index++] = (byte)0x53; break;
			case BooklandISBNFormat:				arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x40; break;
			case BootUpEvent:						arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x02; break;
			// Three-byte codes start with 0xF4 and then 0xF0, 0xF1 or 0xF2. These are exactly the
			// names that the value encoder gives a two-byte value.
			case BottomPixel:						arrTemp[index++] = (byte)0xF4; arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x3B; break;
			case BufferCode39:						arrTemp[index++] = (byte)0x71; break;
			case C2of5:								arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x98; break;
			case CLSIEditing:						arrTemp[index++] = (byte)0x36; break;
			case CheckISBTTable:					arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x42; break;
			case CheckParity:						arrTemp[index++] = (byte)0x97; break;
			case Codabar:							arrTemp[index++] = (byte)0x07; break;
			case CodabarCharDetection:				arrTemp[index++] = (byte)0xF2; arrTemp[index++] = (byte)0x57; break;
			case CodabarLength1:					arrTemp[index++] = (byte)0x18; break;
			case CodabarLength2:					arrTemp[index++] = (byte)0x19; break;
			case Code11:							arrTemp[index++] = (byte)0x0A; break;
			case Code11CheckDigitVerification:		arrTemp[index++] = (byte)0x34; break;
			case Code11Length1:						arrTemp[index++] = (byte)0x1C; break;
			case Code11Length2:						arrTemp[index++] = (byte)0x1D; break;
			case Code128:							arrTemp[index++] = (byte)0x08; break;
			case Code128Emul:						arrTemp[index++] = (byte)0x7B; break;
			case Code128Length1:					arrTemp[index++] = (byte)0xD1; break;
			case Code128Length2:					arrTemp[index++] = (byte)0xD2; break;
			case Code32Prefix:						arrTemp[index++] = (byte)0xE7; break;
			// 0x00 is a real code here, so a zero byte inside an encoded array is not a
			// terminator. The length of the data comes only from the size of the returned array.
			case Code39:							arrTemp[index++] = (byte)0x00; break;
			case Code39CheckDigitVerification:		arrTemp[index++] = (byte)0x30; break;
			case Code39FullASCIIConversion:			arrTemp[index++] = (byte)0x11; break;
			case Code39Length1:						arrTemp[index++] = (byte)0x12; break;
			case Code39Length2:						arrTemp[index++] = (byte)0x13; break;
			case Code93:							arrTemp[index++] = (byte)0x09; break;
			case Code93Length1:						arrTemp[index++] = (byte)0x1A; break;
			case Code93Length2:						arrTemp[index++] = (byte)0x1B; break;
			case CompositeBeepMode:					arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x8E; break;
			case CompositeCCAB:						arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x56; break;
			case CompositeCCC:						arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x55; break;
			case CompositeTLC39:					arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x73; break;
			case ContinuousBarCodeRead:				arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x89; break;
			case ConvertCode39toCode32:				arrTemp[index++] = (byte)0x56; break;
			case ConvertGS1DatabarToUPCEAN:			arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x8D; break;
			case ConvertI2of5toEAN13:				arrTemp[index++] = (byte)0x52; break;
			case ConvertUPCE1toA:					arrTemp[index++] = (byte)0x26; break;
			case ConvertUPCEtoA:					arrTemp[index++] = (byte)0x25; break;
			case CouponReport:						arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0xDA; break;
			case D2of5:								arrTemp[index++] = (byte)0x05; break;
			case D2of5Length1:						arrTemp[index++] = (byte)0x14; break;
			case D2of5Length2:						arrTemp[index++] = (byte)0x15; break;
			case DataMatrix:						arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x24; break;
			case DataMatrixInverse:					arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x4C; break;
			case DecodeAimingPattern:				arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x32; break;
			case DecodeDataPacketFormat:			arrTemp[index++] = (byte)0xEE; break;
			case DecodeEvent:						arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x00; break;
			case DecodeLEDBehavior:					arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0xE8; break;
			case DecodeMirrorImages:				arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x19; break;
			case DecodeSessionTimeout:				arrTemp[index++] = (byte)0x88; break;
			case DecodeUPCEANSupply:				arrTemp[index++] = (byte)0x10; break;
			case DecodeUPCEANSupplyAIMID:			arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0xA0; break;
			case DecodingAutoexposure:				arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x29; break;
			case DecodingIllumination:				arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x2A; break;
			case EAN13:								arrTemp[index++] = (byte)0x03; break;
			case EAN8:								arrTemp[index++] = (byte)0x04; break;
			case EAN8Extend:						arrTemp[index++] = (byte)0x27; break;
			case EscapedChar:						arrTemp[index++] = (byte)0xE9; break;
			// In this name-only encoding, the three-byte codes get no value bytes either. Their
			// two-byte values appear only in the output of the value-encoding getBytes.
			case ExposureTime:						arrTemp[index++] = (byte)0xF4; arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x37; break;
			case FixedGain:							arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x38; break;
			case FrameRate:							arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0xA2; break;
			case Fuzzy1DProcessing:					arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x02; break;
			case GS1128:							arrTemp[index++] = (byte)0x0E; break;
			case GS1128EmulMode:					arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0xAB; break;
			case GS1Databar:						arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x52; break;
			case GS1DatabarExpanded:				arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x54; break;
			case GS1DatabarLimited:					arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x53; break;
			case GS1DatabarLimitedSecurityLevel:	arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0xD8; break;
			case HostCharacterTimeout:				arrTemp[index++] = (byte)0xEF; break;
			case HostRTSLineState:					arrTemp[index++] = (byte)0x9A; break;
			case HostSerialResponseTimeout:			arrTemp[index++] = (byte)0x9B; break;
			case I2of5:								arrTemp[index++] = (byte)0x06; break;
			case I2of5CheckDigitVerification:		arrTemp[index++] = (byte)0x31; break;
			case I2of5Length1:						arrTemp[index++] = (byte)0x16; break;
			case I2of5Length2:						arrTemp[index++] = (byte)0x17; break;
			case ISBT128:							arrTemp[index++] = (byte)0x54; break;
			case ISBTConcatenation:					arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x41; break;
			case ISBTConcatenationRedundancy:		arrTemp[index++] = (byte)0xDF; break;
			case ISSNEAN:							arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x69; break;
			case IlluminationBrightness:			arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x9D; break;
			case ImageBrightness:					arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x86; break;
			case ImageCaptureAutoexposure:			arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x68; break;
			case ImageCaptureIllumination:			arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x69; break;
			case ImageContrastEnhancement:			arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x9A; break;
			case ImageCropping:						arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x2D; break;
			case ImageEdgeSharpening:				arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x98; break;
			case ImageEnhancement:					arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x34; break;
			case ImageFileFormatSelection:			arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x30; break;
			case ImageFileMetaData:					arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0xB5; break;
			case ImageResolution:					arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x2E; break;
			case ImageRotation:						arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x99; break;
			case IntercharacterGapSize:				arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x7D; break;
			case InterpacketDelay:					arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x4F; break;
			case Inverse1D:							arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x4A; break;
			case JPEGImageOptions:					arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x2B; break;
			case JPEGQualityValue:					arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x31; break;
			case JPEGSizeValue:						arrTemp[index++] = (byte)0xF4; arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x31; break;
			case JapanPostal:						arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x22; break;
			case K3of5:								arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x45; break;
			case LEDIllumination:					arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0xAD; break;
			case LeftPixel:							arrTemp[index++] = (byte)0xF4; arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x3C; break;
			case LockParameterScanning:				arrTemp[index++] = (byte)0xF4; arrTemp[index++] = (byte)0xF2; arrTemp[index++] = (byte)0x22; break;
			case LowLightMotionDetection:			arrTemp[index++] = (byte)0xF2; arrTemp[index++] = (byte)0x2A; break;
			case M2of5:								arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x6A; break;
			case M2of5CheckDigit:					arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x6E; break;
			case M2of5Length1:						arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x6B; break;
			case M2of5Length2:						arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x6C; break;
			case MSI:								arrTemp[index++] = (byte)0x0B; break;
			case MSICheckDigit:						arrTemp[index++] = (byte)0x32; break;
			case MSICheckDigitAlgorithm:			arrTemp[index++] = (byte)0x33; break;
			case MSILength1:						arrTemp[index++] = (byte)0x1E; break;
			case MSILength2:						arrTemp[index++] = (byte)0x1F; break;
			case MacroPDFTransmit:					arrTemp[index++] = (byte)0xBC; break;
			case Maxicode:							arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x26; break;
			case MicroPDF417:						arrTemp[index++] = (byte)0xE3; break;
			case MicroQR:							arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x3D; break;
			case MirroredImage:						arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x70; break;
			case MobilePhoneDisplayMode:			arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0xCC; break;
			case MultipacketOption:					arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x4E; break;
			case NOTISEditing:						arrTemp[index++] = (byte)0x37; break;
			case NetherlandsKIXCode:				arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x46; break;
			case PDF417:							arrTemp[index++] = (byte)0x0F; break;
			case PDFPrioritization:					arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0xCF; break;
			case PDFPrioritizationTimeout:			arrTemp[index++] = (byte)0xF4; arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0xD0; break;
			case ParameterEvent:					arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x03; break;
			case ParameterScanning:					arrTemp[index++] = (byte)0xEC; break;
			case Parity:							arrTemp[index++] = (byte)0x9E; break;
			case PicklistMode:						arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x92; break;
			case PowerMode:							arrTemp[index++] = (byte)0x80; break;
			case PresentationModeFieldofView:		arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x61; break;
			case QRCode:							arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x25; break;
			case QRInverse:							arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x4B; break;
			case RedundancyLevel:					arrTemp[index++] = (byte)0x4E; break;
			case RightPixel:						arrTemp[index++] = (byte)0xF4; arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x3D; break;
			case SSIPrefix:							arrTemp[index++] = (byte)0x69; break;
			case SSISuffix1:						arrTemp[index++] = (byte)0x68; break;
			case SSISuffix2:						arrTemp[index++] = (byte)0x6A; break;
			case ScanDataTransmissionFormat:		arrTemp[index++] = (byte)0xEB; break;
			case SecurityLevel:						arrTemp[index++] = (byte)0x4D; break;
			case SnapshotAimingPattern:				arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x2C; break;
			case SnapshotModeTimeout:				arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x43; break;
			case SoftwareHandshaking:				arrTemp[index++] = (byte)0x9F; break;
			case StopBits:							arrTemp[index++] = (byte)0x9D; break;
			case SuppressPowerupBeeps:				arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0xD1; break;
			case TargetVideoFrameSize:				arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x48; break;
			case TimeDelaytoLowPowerMode:			arrTemp[index++] = (byte)0x92; break;
			case TimeoutBetweenDecodesDifferentSymbols:	arrTemp[index++] = (byte)0x90; break;
			case TimeoutBetweenDecodesSameSymbol:	arrTemp[index++] = (byte)0x89; break;
			case TopPixel:							arrTemp[index++] = (byte)0xF4; arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x3E; break;
			case TransmitCode11CheckDigit:			arrTemp[index++] = (byte)0x2F; break;
			case TransmitCode39CheckDigit:			arrTemp[index++] = (byte)0x2B; break;
			case TransmitCodeIDCharacter:			arrTemp[index++] = (byte)0x2D; break;
			case TransmitI2of5CheckDigit:			arrTemp[index++] = (byte)0x2C; break;
			case TransmitM2of5CheckDigit:			arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x6F; break;
			case TransmitMSICheckDigit:				arrTemp[index++] = (byte)0x2E; break;
			case TransmitMacroPDFControlHeader:		arrTemp[index++] = (byte)0xB8; break;
			case TransmitNoRead:					arrTemp[index++] = (byte)0x5E; break;
			case TransmitUKPostalCheckDigit:		arrTemp[index++] = (byte)0x60; break;
			case TransmitUPCACheckDigit:			arrTemp[index++] = (byte)0x28; break;
			case TransmitUPCE1CheckDigit:			arrTemp[index++] = (byte)0x2A; break;
			case TransmitUPCECheckDigit:			arrTemp[index++] = (byte)0x29; break;
			case TransmitUSPostalCheckDigit:		arrTemp[index++] = (byte)0x5F; break;
			case TriggerModes:						arrTemp[index++] = (byte)0x8A; break;
			case TriopticCode39:					arrTemp[index++] = (byte)0x0D; break;
			case UCCCouponExtendCode:				arrTemp[index++] = (byte)0x55; break;
			case UKPostal:							arrTemp[index++] = (byte)0x5B; break;
			case UPCA:								arrTemp[index++] = (byte)0x01; break;
			case UPCAPreamble:						arrTemp[index++] = (byte)0x22; break;
			case UPCCompositeMode:					arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x58; break;
			case UPCE:								arrTemp[index++] = (byte)0x02; break;
			case UPCE1:								arrTemp[index++] = (byte)0x0C; break;
			case UPCE1Preamble:						arrTemp[index++] = (byte)0x24; break;
			case UPCEANSupplyRedundancy:			arrTemp[index++] = (byte)0x50; break;
			case UPCEPreamble:						arrTemp[index++] = (byte)0x23; break;
			case UPUFICSPostal:						arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x63; break;
			case USPS4CB:							arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x50; break;
			case USPlanet:							arrTemp[index++] = (byte)0x5A; break;
			case USPostnet:							arrTemp[index++] = (byte)0x59; break;
			case UniqueBarCodeReporting:			arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0xD3; break;
			case UnlockParameterScanning:			arrTemp[index++] = (byte)0xF4; arrTemp[index++] = (byte)0xF2; arrTemp[index++] = (byte)0x23; break;
			case UserParameterPassThrough:			arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x71; break;
			case UserProgrammableSupply1:			arrTemp[index++] = (byte)0xF4; arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x43; break;
			case UserProgrammableSupply2:			arrTemp[index++] = (byte)0xF4; arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x44; break;
			case ValidateConcatenatedParameterBarCodes:	arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0xB4; break;
			case VideoResolution:					arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x9B; break;
			case VideoViewFinder:					arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x44; break;
			case VideoViewFinderImageSize:			arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x49; break;
			case VisualDecodeIndicatorDecodeBlinkDuration:	arrTemp[index++] = (byte)0xF2; arrTemp[index++] = (byte)0x5C; break;
			case VisualDecodeIndicatorDecodeBlinks:	arrTemp[index++] = (byte)0xF2; arrTemp[index++] = (byte)0x5B; break;
			// A name without a case writes nothing and is dropped without error. A new ParamName
			// constant that is not added here is silently left out of the output.
			default:
				break;
			}
		}
		
		// Copies just the first index bytes into an array of exact size, so callers never see the
		// unwritten zero tail of the scratch buffer.
		byte[] arrCommand = new byte[index];
		System.arraycopy(arrTemp, 0, arrCommand, 0, arrCommand.length);
		return arrCommand;
	}

	/**
	 * Encodes each name/value pair as its code followed directly by its value, in the list's
	 * iteration order. Example: TopPixel=480 and then Code39=1 gives F4 F0 3E 01 E0 00 01.
	 * TopPixel is a two-byte-value name, so 480 (0x01E0) is written high byte first. An empty list
	 * gives an empty array, and a null name throws NullPointerException in the enum switch.
	 */
	public static byte[] getBytes(ParamValueList paramValues) {
		
		byte[] arrTemp = new byte[MAX_BUFFER_SIZE];
		// index counts the code and value bytes written so far. It is the final length used for
		// the trimmed copy.
		int index = 0;
		
		for(ParamValue paramValue : paramValues ) {

			// parameters with a 0xF4 prefix carry a two-byte value
			int byteCount = 1;
			// Uses the same code table as the name-only getBytes. The only differences are
			// byteCount = 2 on the 0xF4 names and a default that skips the value as well as the
			// code.
			switch(paramValue.getName()) {
			case AimBrightness:						arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x9C; break;
			case AustraliaPost:						arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x23; break;
			case AustraliaPostFormat:				arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0xCE; break;
			case Aztec:								arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x3E; break;
			case AztecInverse:						arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x4D; break;
			case BaudRate:							arrTemp[index++] = (byte)0x9C; break;
			case BeepAfterGoodDecode:				arrTemp[index++] = (byte)0x38; break;
			case BeeperDuration:					arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x74; break;
			case BeeperTone:						arrTemp[index++] = (byte)0x91; break;
			case BeeperVolume:						arrTemp[index++] = (byte)0x8C; break;
			case BitsPerPixel:						arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x2F; break;
			case BooklandEAN:						arrTemp[index++] = (byte)0x53; break;
			case BooklandISBNFormat:				arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x40; break;
			case BootUpEvent:						arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x02; break;
			// Setting byteCount here is what makes the value two bytes wide. Each 0xF4 case must
			// set it, and the same names must appear in getParamList's width switch. Otherwise the
			// decoder reads one value byte, and every entry after it is read out of alignment.
			case BottomPixel:						arrTemp[index++] = (byte)0xF4; arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x3B; byteCount = 2; break;
			case BufferCode39:						arrTemp[index++] = (byte)0x71; break;
			case C2of5:								arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x98; break;
			case CLSIEditing:						arrTemp[index++] = (byte)0x36; break;
			case CheckISBTTable:					arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x42; break;
			case CheckParity:						arrTemp[index++] = (byte)0x97; break;
			case Codabar:							arrTemp[index++] = (byte)0x07; break;
			case CodabarCharDetection:				arrTemp[index++] = (byte)0xF2; arrTemp[index++] = (byte)0x57; break;
			case CodabarLength1:					arrTemp[index++] = (byte)0x18; break;
			case CodabarLength2:					arrTemp[index++] = (byte)0x19; break;
			case Code11:							arrTemp[index++] = (byte)0x0A; break;
			case Code11CheckDigitVerification:		arrTemp[index++] = (byte)0x34; break;
			case Code11Length1:						arrTemp[index++] = (byte)0x1C; break;
			case Code11Length2:						arrTemp[index++] = (byte)0x1D; break;
			case Code128:							arrTemp[index++] = (byte)0x08; break;
			case Code128Emul:						arrTemp[index++] = (byte)0x7B; break;
			case Code128Length1:					arrTemp[index++] = (byte)0xD1; break;
			case Code128Length2:					arrTemp[index++] = (byte)0xD2; break;
			case Code32Prefix:						arrTemp[index++] = (byte)0xE7; break;
			case Code39:							arrTemp[index++] = (byte)0x00; break;
			case Code39CheckDigitVerification:		arrTemp[index++] = (byte)0x30; break;
			case Code39FullASCIIConversion:			arrTemp[index++] = (byte)0x11; break;
			case Code39Length1:						arrTemp[index++] = (byte)0x12; break;
			case Code39Length2:						arrTemp[index++] = (byte)0x13; break;
			case Code93:							arrTemp[index++] = (byte)0x09; break;
			case Code93Length1:						arrTemp[index++] = (byte)0x1A; break;
			case Code93Length2:						arrTemp[index++] = (byte)0x1B; break;
			case CompositeBeepMode:					arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x8E; break;
			case CompositeCCAB:						arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x56; break;
			case CompositeCCC:						arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x55; break;
			case CompositeTLC39:					arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x73; break;
			case ContinuousBarCodeRead:				arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x89; break;
			case ConvertCode39toCode32:				arrTemp[index++] = (byte)0x56; break;
			case ConvertGS1DatabarToUPCEAN:			arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x8D; break;
			case ConvertI2of5toEAN13:				arrTemp[index++] = (byte)0x52; break;
			case ConvertUPCE1toA:					arrTemp[index++] = (byte)0x26; break;
			case ConvertUPCEtoA:					arrTemp[index++] = (byte)0x25; break;
			case CouponReport:						arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0xDA; break;
			case D2of5:								arrTemp[index++] = (byte)0x05; break;
			case D2of5Length1:						arrTemp[index++] = (byte)0x14; break;
			case D2of5Length2:						arrTemp[index++] = (byte)0x15; break;
			case DataMatrix:						arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x24; break;
			case DataMatrixInverse:					arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x4C; break;
			case DecodeAimingPattern:				arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x32; break;
			case DecodeDataPacketFormat:			arrTemp[index++] = (byte)0xEE; break;
			case DecodeEvent:						arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x00; break;
			case DecodeLEDBehavior:					arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0xE8; break;
			case DecodeMirrorImages:				arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x19; break;
			case DecodeSessionTimeout:				arrTemp[index++] = (byte)0x88; break;
			case DecodeUPCEANSupply:				arrTemp[index++] = (byte)0x10; break;
			case DecodeUPCEANSupplyAIMID:			arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0xA0; break;
			case DecodingAutoexposure:				arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x29; break;
			case DecodingIllumination:				arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x2A; break;
			case EAN13:								arrTemp[index++] = (byte)0x03; break;
			case EAN8:								arrTemp[index++] = (byte)0x04; break;
			case EAN8Extend:						arrTemp[index++] = (byte)0x27; break;
			case EscapedChar:						arrTemp[index++] = (byte)0xE9; break;
			// Same shape as the other three-byte codes: three code bytes, then two value bytes
			// once the switch ends.
			case ExposureTime:						arrTemp[index++] = (byte)0xF4; arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x37; byteCount = 2; break;
			case FixedGain:							arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x38; break;
			case FrameRate:							arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0xA2; break;
			case Fuzzy1DProcessing:					arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x02; break;
			case GS1128:							arrTemp[index++] = (byte)0x0E; break;
			case GS1128EmulMode:					arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0xAB; break;
			case GS1Databar:						arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x52; break;
			case GS1DatabarExpanded:				arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x54; break;
			case GS1DatabarLimited:					arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x53; break;
			case GS1DatabarLimitedSecurityLevel:	arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0xD8; break;
			case HostCharacterTimeout:				arrTemp[index++] = (byte)0xEF; break;
			case HostRTSLineState:					arrTemp[index++] = (byte)0x9A; break;
			case HostSerialResponseTimeout:			arrTemp[index++] = (byte)0x9B; break;
			case I2of5:								arrTemp[index++] = (byte)0x06; break;
			case I2of5CheckDigitVerification:		arrTemp[index++] = (byte)0x31; break;
			case I2of5Length1:						arrTemp[index++] = (byte)0x16; break;
			case I2of5Length2:						arrTemp[index++] = (byte)0x17; break;
			case ISBT128:							arrTemp[index++] = (byte)0x54; break;
			case ISBTConcatenation:					arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x41; break;
			case ISBTConcatenationRedundancy:		arrTemp[index++] = (byte)0xDF; break;
			case ISSNEAN:							arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x69; break;
			case IlluminationBrightness:			arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x9D; break;
			case ImageBrightness:					arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x86; break;
			case ImageCaptureAutoexposure:			arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x68; break;
			case ImageCaptureIllumination:			arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x69; break;
			case ImageContrastEnhancement:			arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x9A; break;
			case ImageCropping:						arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x2D; break;
			case ImageEdgeSharpening:				arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x98; break;
			case ImageEnhancement:					arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x34; break;
			case ImageFileFormatSelection:			arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x30; break;
			case ImageFileMetaData:					arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0xB5; break;
			case ImageResolution:					arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x2E; break;
			case ImageRotation:						arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x99; break;
			case IntercharacterGapSize:				arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x7D; break;
			case InterpacketDelay:					arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x4F; break;
			case Inverse1D:							arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x4A; break;
			case JPEGImageOptions:					arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x2B; break;
			case JPEGQualityValue:					arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x31; break;
			case JPEGSizeValue:						arrTemp[index++] = (byte)0xF4; arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x31; byteCount = 2; break;
			case JapanPostal:						arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x22; break;
			case K3of5:								arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x45; break;
			case LEDIllumination:					arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0xAD; break;
			case LeftPixel:							arrTemp[index++] = (byte)0xF4; arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x3C; byteCount = 2; break;
			// LockParameterScanning and UnlockParameterScanning are encoded like any other name.
			// Apart from their two-byte value width, nothing here treats them differently.
			case LockParameterScanning:				arrTemp[index++] = (byte)0xF4; arrTemp[index++] = (byte)0xF2; arrTemp[index++] = (byte)0x22; byteCount = 2; break;
			case LowLightMotionDetection:			arrTemp[index++] = (byte)0xF2; arrTemp[index++] = (byte)0x2A; break;
			case M2of5:								arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x6A; break;
			case M2of5CheckDigit:					arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x6E; break;
			case M2of5Length1:						arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x6B; break;
			case M2of5Length2:						arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x6C; break;
			case MSI:								arrTemp[index++] = (byte)0x0B; break;
			case MSICheckDigit:						arrTemp[index++] = (byte)0x32; break;
			case MSICheckDigitAlgorithm:			arrTemp[index++] = (byte)0x33; break;
			case MSILength1:						arrTemp[index++] = (byte)0x1E; break;
			case MSILength2:						arrTemp[index++] = (byte)0x1F; break;
			case MacroPDFTransmit:					arrTemp[index++] = (byte)0xBC; break;
			case Maxicode:							arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x26; break;
			case MicroPDF417:						arrTemp[index++] = (byte)0xE3; break;
			case MicroQR:							arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x3D; break;
			case MirroredImage:						arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x70; break;
			case MobilePhoneDisplayMode:			arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0xCC; break;
			case MultipacketOption:					arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x4E; break;
			case NOTISEditing:						arrTemp[index++] = (byte)0x37; break;
			case NetherlandsKIXCode:				arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x46; break;
			case PDF417:							arrTemp[index++] = (byte)0x0F; break;
			case PDFPrioritization:					arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0xCF; break;
			case PDFPrioritizationTimeout:			arrTemp[index++] = (byte)0xF4; arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0xD0; byteCount = 2; break;
			case ParameterEvent:					arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x03; break;
			case ParameterScanning:					arrTemp[index++] = (byte)0xEC; break;
			case Parity:							arrTemp[index++] = (byte)0x9E; break;
			case PicklistMode:						arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x92; break;
			case PowerMode:							arrTemp[index++] = (byte)0x80; break;
			case PresentationModeFieldofView:		arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x61; break;
			case QRCode:							arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x25; break;
			case QRInverse:							arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x4B; break;
			case RedundancyLevel:					arrTemp[index++] = (byte)0x4E; break;
			case RightPixel:						arrTemp[index++] = (byte)0xF4; arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x3D; byteCount = 2; break;
			case SSIPrefix:							arrTemp[index++] = (byte)0x69; break;
			case SSISuffix1:						arrTemp[index++] = (byte)0x68; break;
			case SSISuffix2:						arrTemp[index++] = (byte)0x6A; break;
			case ScanDataTransmissionFormat:		arrTemp[index++] = (byte)0xEB; break;
			case SecurityLevel:						arrTemp[index++] = (byte)0x4D; break;
			case SnapshotAimingPattern:				arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x2C; break;
			case SnapshotModeTimeout:				arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x43; break;
			case SoftwareHandshaking:				arrTemp[index++] = (byte)0x9F; break;
			case StopBits:							arrTemp[index++] = (byte)0x9D; break;
			case SuppressPowerupBeeps:				arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0xD1; break;
			case TargetVideoFrameSize:				arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x48; break;
			case TimeDelaytoLowPowerMode:			arrTemp[index++] = (byte)0x92; break;
			case TimeoutBetweenDecodesDifferentSymbols:	arrTemp[index++] = (byte)0x90; break;
			case TimeoutBetweenDecodesSameSymbol:	arrTemp[index++] = (byte)0x89; break;
			case TopPixel:							arrTemp[index++] = (byte)0xF4; arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x3E; byteCount = 2; break;
			case TransmitCode11CheckDigit:			arrTemp[index++] = (byte)0x2F; break;
			case TransmitCode39CheckDigit:			arrTemp[index++] = (byte)0x2B; break;
			case TransmitCodeIDCharacter:			arrTemp[index++] = (byte)0x2D; break;
			case TransmitI2of5CheckDigit:			arrTemp[index++] = (byte)0x2C; break;
			case TransmitM2of5CheckDigit:			arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x6F; break;
			case TransmitMSICheckDigit:				arrTemp[index++] = (byte)0x2E; break;
			case TransmitMacroPDFControlHeader:		arrTemp[index++] = (byte)0xB8; break;
			case TransmitNoRead:					arrTemp[index++] = (byte)0x5E; break;
			case TransmitUKPostalCheckDigit:		arrTemp[index++] = (byte)0x60; break;
			case TransmitUPCACheckDigit:			arrTemp[index++] = (byte)0x28; break;
			case TransmitUPCE1CheckDigit:			arrTemp[index++] = (byte)0x2A; break;
			case TransmitUPCECheckDigit:			arrTemp[index++] = (byte)0x29; break;
			case TransmitUSPostalCheckDigit:		arrTemp[index++] = (byte)0x5F; break;
			case TriggerModes:						arrTemp[index++] = (byte)0x8A; break;
			case TriopticCode39:					arrTemp[index++] = (byte)0x0D; break;
			case UCCCouponExtendCode:				arrTemp[index++] = (byte)0x55; break;
			case UKPostal:							arrTemp[index++] = (byte)0x5B; break;
			case UPCA:								arrTemp[index++] = (byte)0x01; break;
			case UPCAPreamble:						arrTemp[index++] = (byte)0x22; break;
			case UPCCompositeMode:					arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x58; break;
			case UPCE:								arrTemp[index++] = (byte)0x02; break;
			case UPCE1:								arrTemp[index++] = (byte)0x0C; break;
			case UPCE1Preamble:						arrTemp[index++] = (byte)0x24; break;
			case UPCEANSupplyRedundancy:			arrTemp[index++] = (byte)0x50; break;
			case UPCEPreamble:						arrTemp[index++] = (byte)0x23; break;
			case UPUFICSPostal:						arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x63; break;
			case USPS4CB:							arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x50; break;
			case USPlanet:							arrTemp[index++] = (byte)0x5A; break;
			case USPostnet:							arrTemp[index++] = (byte)0x59; break;
			case UniqueBarCodeReporting:			arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0xD3; break;
			case UnlockParameterScanning:			arrTemp[index++] = (byte)0xF4; arrTemp[index++] = (byte)0xF2; arrTemp[index++] = (byte)0x23; byteCount = 2; break;
			case UserParameterPassThrough:			arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x71; break;
			case UserProgrammableSupply1:			arrTemp[index++] = (byte)0xF4; arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x43; byteCount = 2; break;
			case UserProgrammableSupply2:			arrTemp[index++] = (byte)0xF4; arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x44; byteCount = 2; break;
			case ValidateConcatenatedParameterBarCodes:	arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0xB4; break;
			case VideoResolution:					arrTemp[index++] = (byte)0xF1; arrTemp[index++] = (byte)0x9B; break;
			case VideoViewFinder:					arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x44; break;
			case VideoViewFinderImageSize:			arrTemp[index++] = (byte)0xF0; arrTemp[index++] = (byte)0x49; break;
			case VisualDecodeIndicatorDecodeBlinkDuration:	arrTemp[index++] = (byte)0xF2; arrTemp[index++] = (byte)0x5C; break;
			case VisualDecodeIndicatorDecodeBlinks:	arrTemp[index++] = (byte)0xF2; arrTemp[index++] = (byte)0x5B; break;
			// continue skips the value write below, so a name without a case adds neither code nor
			// value. Because nothing partial is written, the bytes around it still decode in
			// order.
			default:
				continue;
			}
			
			// byteCount is only ever 1 or 2 at this point. The one-byte cast keeps the low 8 bits
			// of the value and makes no range check: 300 (0x12C) is sent as 0x2C, and -1 as 0xFF.
			if(byteCount == 1) {
				arrTemp[index++] = (byte)paramValue.getValue();
			} else if(byteCount == 2) {
				// The value is split high byte first: 480 (0x01E0) gives 0x01 and then 0xE0.
				// Shifting with >>> and masking with 0xFF keeps only bits 8 to 15 for the first
				// byte. Anything above 0xFFFF loses its upper bits: 70000 (0x11170) is sent as
				// 0x11 0x70.
				int paramVal = paramValue.getValue();
				arrTemp[index++] = (byte)((paramVal >>> 8) & 0xFF);
				arrTemp[index++] = (byte)(paramVal & 0xFF);
			}
		}

		// Trims to the bytes actually written, as the name-only encoder does, so the result can go
		// straight to getParamList.
		byte[] arrCommand = new byte[index];
		System.arraycopy(arrTemp, 0, arrCommand, 0, arrCommand.length);
		return arrCommand;
	}
	
	/**
	 * Decodes a byte array of code/value entries, as the value-encoding getBytes produces, into a
	 * new ParamValueList. On each pass, i starts at an entry's first code byte. The prefix
	 * branches move i through the rest of the code, and the value reads use ++i so that i ends on
	 * the entry's last byte before the loop's own i++. Trace: F4 F0 3E 01 E0 00 01 gives
	 * TopPixel=480 and then Code39=1.
	 */
	public static ParamValueList getParamList(byte[] arrCommand) {

		// Filled by calling add once for each decoded entry, in the order the entries appear in
		// the input.
		ParamValueList paramValues = new ParamValueList();
		
		// Declared outside the loop, but it is reassigned for every decoded name before use, so no
		// width carries over from one entry to the next.
		int byteCount = 1;
		// No bounds are checked inside the loop, so the input must be complete. A code with too
		// few value bytes after it, or a prefix as the last byte, makes a read past the end throw
		// ArrayIndexOutOfBoundsException.
		for(int i = 0; i < arrCommand.length; i++) {
			
			// Every path that reaches the width switch below has set paramName, and every other
			// path ends in continue. So the enum switch never sees null.
			ParamName paramName = null;
			
			// Switches on a signed byte. The labels are cast with (byte) so that codes from 0x80
			// up match: 0xF0 as a byte is -16, and the plain int 0xF0 (240) is not a valid byte
			// label.
			switch(arrCommand[i]) {
			// Single-byte codes map straight to a name, and the value byte follows right after the
			// code.
			case (byte)0x00: paramName = ParamName.Code39; break;
			case (byte)0x01: paramName = ParamName.UPCA; break;
			case (byte)0x02: paramName = ParamName.UPCE; break;
			case (byte)0x03: paramName = ParamName.EAN13; break;
			case (byte)0x04: paramName = ParamName.EAN8; break;
			case (byte)0x05: paramName = ParamName.D2of5; break;
			case (byte)0x06: paramName = ParamName.I2of5; break;
			case (byte)0x07: paramName = ParamName.Codabar; break;
			case (byte)0x08: paramName = ParamName.Code128; break;
			case (byte)0x09: paramName = ParamName.Code93; break;
			case (byte)0x0A: paramName = ParamName.Code11; break;
			case (byte)0x0B: paramName = ParamName.MSI; break;
			case (byte)0x0C: paramName = ParamName.UPCE1; break;
			case (byte)0x0D: paramName = ParamName.TriopticCode39; break;
			case (byte)0x0E: paramName = ParamName.GS1128; break;
			case (byte)0x0F: paramName = ParamName.PDF417; break;
			case (byte)0x10: paramName = ParamName.DecodeUPCEANSupply; break;
			case (byte)0x11: paramName = ParamName.Code39FullASCIIConversion; break;
			case (byte)0x12: paramName = ParamName.Code39Length1; break;
			case (byte)0x13: paramName = ParamName.Code39Length2; break;
			case (byte)0x14: paramName = ParamName.D2of5Length1; break;
			case (byte)0x15: paramName = ParamName.D2of5Length2; break;
			case (byte)0x16: paramName = ParamName.I2of5Length1; break;
			case (byte)0x17: paramName = ParamName.I2of5Length2; break;
			case (byte)0x18: paramName = ParamName.CodabarLength1; break;
			case (byte)0x19: paramName = ParamName.CodabarLength2; break;
			case (byte)0x1A: paramName = ParamName.Code93Length1; break;
			case (byte)0x1B: paramName = ParamName.Code93Length2; break;
			case (byte)0x1C: paramName = ParamName.Code11Length1; break;
			case (byte)0x1D: paramName = ParamName.Code11Length2; break;
			case (byte)0x1E: paramName = ParamName.MSILength1; break;
			case (byte)0x1F: paramName = ParamName.MSILength2; break;

			// Bytes missing from this table, such as 0x20 and 0x21, fall through to the default
			// case at the end and are skipped on their own.
			case (byte)0x22: paramName = ParamName.UPCAPreamble; break;
			case (byte)0x23: paramName = ParamName.UPCEPreamble; break;
			case (byte)0x24: paramName = ParamName.UPCE1Preamble; break;
			case (byte)0x25: paramName = ParamName.ConvertUPCEtoA; break;
			case (byte)0x26: paramName = ParamName.ConvertUPCE1toA; break;
			case (byte)0x27: paramName = ParamName.EAN8Extend; break;
			case (byte)0x28: paramName = ParamName.TransmitUPCACheckDigit; break;
			case (byte)0x29: paramName = ParamName.TransmitUPCECheckDigit; break;
			case (byte)0x2A: paramName = ParamName.TransmitUPCE1CheckDigit; break;
			case (byte)0x2B: paramName = ParamName.TransmitCode39CheckDigit; break;
			case (byte)0x2C: paramName = ParamName.TransmitI2of5CheckDigit; break;
			case (byte)0x2D: paramName = ParamName.TransmitCodeIDCharacter; break;
			case (byte)0x2E: paramName = ParamName.TransmitMSICheckDigit; break;
			case (byte)0x2F: paramName = ParamName.TransmitCode11CheckDigit; break;
			case (byte)0x30: paramName = ParamName.Code39CheckDigitVerification; break;
			case (byte)0x31: paramName = ParamName.I2of5CheckDigitVerification; break;
			case (byte)0x32: paramName = ParamName.MSICheckDigit; break;
			case (byte)0x33: paramName = ParamName.MSICheckDigitAlgorithm; break;
			case (byte)0x34: paramName = ParamName.Code11CheckDigitVerification; break;
			case (byte)0x36: paramName = ParamName.CLSIEditing; break;
			case (byte)0x37: paramName = ParamName.NOTISEditing; break;
			case (byte)0x38: paramName = ParamName.BeepAfterGoodDecode; break;

			case (byte)0x4D: paramName = ParamName.SecurityLevel; break;
			case (byte)0x4E: paramName = ParamName.RedundancyLevel; break;
			
			case (byte)0x50: paramName = ParamName.UPCEANSupplyRedundancy; break;

			case (byte)0x52: paramName = ParamName.ConvertI2of5toEAN13; break;
			case (byte)0x53: paramName = ParamName.BooklandEAN; break;
			case (byte)0x54: paramName = ParamName.ISBT128; break;
			case (byte)0x55: paramName = ParamName.UCCCouponExtendCode; break;
			case (byte)0x56: paramName = ParamName.ConvertCode39toCode32; break;

			case (byte)0x59: paramName = ParamName.USPostnet; break;
			case (byte)0x5A: paramName = ParamName.USPlanet; break;
			case (byte)0x5B: paramName = ParamName.UKPostal; break;

			case (byte)0x5E: paramName = ParamName.TransmitNoRead; break;
			case (byte)0x5F: paramName = ParamName.TransmitUSPostalCheckDigit; break;
			case (byte)0x60: paramName = ParamName.TransmitUKPostalCheckDigit; break;

			case (byte)0x68: paramName = ParamName.SSISuffix1; break;
			case (byte)0x69: paramName = ParamName.SSIPrefix; break;
			case (byte)0x6A: paramName = ParamName.SSISuffix2; break;

			case (byte)0x71: paramName = ParamName.BufferCode39; break;
			case (byte)0x7B: paramName = ParamName.Code128Emul; break;
			// From here on the cast labels are negative (0x80 is -128), which is what lets them
			// equal the signed array element.
			case (byte)0x80: paramName = ParamName.PowerMode; break;
			case (byte)0x88: paramName = ParamName.DecodeSessionTimeout; break;
			case (byte)0x89: paramName = ParamName.TimeoutBetweenDecodesSameSymbol; break;
			case (byte)0x8A: paramName = ParamName.TriggerModes; break;
			case (byte)0x8C: paramName = ParamName.BeeperVolume; break;
			case (byte)0x90: paramName = ParamName.TimeoutBetweenDecodesDifferentSymbols; break;
			case (byte)0x91: paramName = ParamName.BeeperTone; break;
			case (byte)0x92: paramName = ParamName.TimeDelaytoLowPowerMode; break;
			case (byte)0x97: paramName = ParamName.CheckParity; break;
			case (byte)0x9A: paramName = ParamName.HostRTSLineState; break;
			case (byte)0x9B: paramName = ParamName.HostSerialResponseTimeout; break;
			case (byte)0x9C: paramName = ParamName.BaudRate; break;
			case (byte)0x9D: paramName = ParamName.StopBits; break;
			case (byte)0x9E: paramName = ParamName.Parity; break;
			case (byte)0x9F: paramName = ParamName.SoftwareHandshaking; break;
			case (byte)0xB8: paramName = ParamName.TransmitMacroPDFControlHeader; break;
			case (byte)0xBC: paramName = ParamName.MacroPDFTransmit; break;
			case (byte)0xD1: paramName = ParamName.Code128Length1; break;
			case (byte)0xD2: paramName = ParamName.Code128Length2; break;
			case (byte)0xDF: paramName = ParamName.ISBTConcatenationRedundancy; break;
			case (byte)0xE3: paramName = ParamName.MicroPDF417; break;
			case (byte)0xE7: paramName = ParamName.Code32Prefix; break;
			case (byte)0xE9: paramName = ParamName.EscapedChar; break;
			case (byte)0xEB: paramName = ParamName.ScanDataTransmissionFormat; break;
			case (byte)0xEC: paramName = ParamName.ParameterScanning; break;
			case (byte)0xEE: paramName = ParamName.DecodeDataPacketFormat; break;
			case (byte)0xEF: paramName = ParamName.HostCharacterTimeout; break;
			// 0xF0 begins a two-byte code. i moves to the second byte, which picks the name within
			// this group.
			case (byte)0xF0: 
				i++;
				
				switch(arrCommand[i]) {
				case (byte)0x00: paramName = ParamName.DecodeEvent; break;
				case (byte)0x02: paramName = ParamName.BootUpEvent; break;
				case (byte)0x03: paramName = ParamName.ParameterEvent; break;

				case (byte)0x22: paramName = ParamName.JapanPostal; break;
				case (byte)0x23: paramName = ParamName.AustraliaPost; break;
				case (byte)0x24: paramName = ParamName.DataMatrix; break;
				case (byte)0x25: paramName = ParamName.QRCode; break;
				case (byte)0x26: paramName = ParamName.Maxicode; break;

				case (byte)0x29: paramName = ParamName.DecodingAutoexposure; break;
				case (byte)0x2A: paramName = ParamName.DecodingIllumination; break;
				case (byte)0x2B: paramName = ParamName.JPEGImageOptions; break;
				case (byte)0x2C: paramName = ParamName.SnapshotAimingPattern; break;
				case (byte)0x2D: paramName = ParamName.ImageCropping; break;
				case (byte)0x2E: paramName = ParamName.ImageResolution; break;
				case (byte)0x2F: paramName = ParamName.BitsPerPixel; break;
				case (byte)0x30: paramName = ParamName.ImageFileFormatSelection; break;
				case (byte)0x31: paramName = ParamName.JPEGQualityValue; break;
				case (byte)0x32: paramName = ParamName.DecodeAimingPattern; break;
				
				case (byte)0x43: paramName = ParamName.SnapshotModeTimeout; break;
				case (byte)0x44: paramName = ParamName.VideoViewFinder; break;
				case (byte)0x46: paramName = ParamName.NetherlandsKIXCode; break;
				case (byte)0x48: paramName = ParamName.TargetVideoFrameSize; break;
				case (byte)0x49: paramName = ParamName.VideoViewFinderImageSize; break;
				case (byte)0x4E: paramName = ParamName.MultipacketOption; break;
				case (byte)0x4F: paramName = ParamName.InterpacketDelay; break;
				case (byte)0x52: paramName = ParamName.GS1Databar; break;
				case (byte)0x53: paramName = ParamName.GS1DatabarLimited; break;
				case (byte)0x54: paramName = ParamName.GS1DatabarExpanded; break;
				case (byte)0x55: paramName = ParamName.CompositeCCC; break;
				case (byte)0x56: paramName = ParamName.CompositeCCAB; break;
				case (byte)0x58: paramName = ParamName.UPCCompositeMode; break;
				case (byte)0x68: paramName = ParamName.ImageCaptureAutoexposure; break;
				case (byte)0x69: paramName = ParamName.ImageCaptureIllumination; break;
				case (byte)0x73: paramName = ParamName.CompositeTLC39; break;
				case (byte)0x7D: paramName = ParamName.IntercharacterGapSize; break;
				case (byte)0x86: paramName = ParamName.ImageBrightness; break;
				case (byte)0x8D: paramName = ParamName.ConvertGS1DatabarToUPCEAN; break;
				case (byte)0x8E: paramName = ParamName.CompositeBeepMode; break;
				case (byte)0x92: paramName = ParamName.PicklistMode; break;
				case (byte)0x98: paramName = ParamName.C2of5; break;
				case (byte)0xAB: paramName = ParamName.GS1128EmulMode; break;
				case (byte)0xAD: paramName = ParamName.LEDIllumination; break;
				default:
					// unknown parameter: skip its value byte
					i++;
					// This continue restarts the outer for loop, and the loop's i++ then steps
					// past the skipped value. Trace: for F0 7F 05 AA, i stops on 05, and the next
					// pass starts at AA.
					continue;
				}
				// Exits the outer switch with paramName set, so control goes on to the value read.
				// Without it, control would fall into the 0xF1 case and use up one more byte as a
				// code.
				break;
			// The 0xF1 group works the same way as 0xF0: one more code byte picks the name, and
			// one value byte follows.
			case (byte)0xF1: 
				i++;
				
				switch(arrCommand[i]) {
				case (byte)0x02: paramName = ParamName.Fuzzy1DProcessing; break;
				case (byte)0x19: paramName = ParamName.DecodeMirrorImages; break;
				case (byte)0x34: paramName = ParamName.ImageEnhancement; break;
				case (byte)0x38: paramName = ParamName.FixedGain; break;
				case (byte)0x3D: paramName = ParamName.MicroQR; break;
				case (byte)0x3E: paramName = ParamName.Aztec; break;
				case (byte)0x40: paramName = ParamName.BooklandISBNFormat; break;
				case (byte)0x41: paramName = ParamName.ISBTConcatenation; break;
				case (byte)0x42: paramName = ParamName.CheckISBTTable; break;
				case (byte)0x45: paramName = ParamName.K3of5; break;
				case (byte)0x4A: paramName = ParamName.Inverse1D; break;
				case (byte)0x4B: paramName = ParamName.QRInverse; break;
				case (byte)0x4C: paramName = ParamName.DataMatrixInverse; break;
				case (byte)0x4D: paramName = ParamName.AztecInverse; break;
				case (byte)0x50: paramName = ParamName.USPS4CB; break;
				case (byte)0x61: paramName = ParamName.PresentationModeFieldofView; break;
				case (byte)0x63: paramName = ParamName.UPUFICSPostal; break;
				case (byte)0x69: paramName = ParamName.ISSNEAN; break;
				case (byte)0x6A: paramName = ParamName.M2of5; break;
				case (byte)0x6B: paramName = ParamName.M2of5Length1; break;
				case (byte)0x6C: paramName = ParamName.M2of5Length2; break;
				case (byte)0x6E: paramName = ParamName.M2of5CheckDigit; break;
				case (byte)0x6F: paramName = ParamName.TransmitM2of5CheckDigit; break;
				case (byte)0x70: paramName = ParamName.MirroredImage; break;
				case (byte)0x71: paramName = ParamName.UserParameterPassThrough; break;
				case (byte)0x74: paramName = ParamName.BeeperDuration; break;
				case (byte)0x89: paramName = ParamName.ContinuousBarCodeRead; break;
				case (byte)0x98: paramName = ParamName.ImageEdgeSharpening; break;
				case (byte)0x99: paramName = ParamName.ImageRotation; break;
				case (byte)0x9A: paramName = ParamName.ImageContrastEnhancement; break;
				case (byte)0x9B: paramName = ParamName.VideoResolution; break;
				case (byte)0x9C: paramName = ParamName.AimBrightness; break;
				case (byte)0x9D: paramName = ParamName.IlluminationBrightness; break;
				case (byte)0xA0: paramName = ParamName.DecodeUPCEANSupplyAIMID; break;
				case (byte)0xA2: paramName = ParamName.FrameRate; break;
				case (byte)0xB4: paramName = ParamName.ValidateConcatenatedParameterBarCodes; break;
				case (byte)0xB5: paramName = ParamName.ImageFileMetaData; break;
				case (byte)0xCC: paramName = ParamName.MobilePhoneDisplayMode; break;
				case (byte)0xCE: paramName = ParamName.AustraliaPostFormat; break;
				case (byte)0xCF: paramName = ParamName.PDFPrioritization; break;
				case (byte)0xD1: paramName = ParamName.SuppressPowerupBeeps; break;
				case (byte)0xD3: paramName = ParamName.UniqueBarCodeReporting; break;
				case (byte)0xD8: paramName = ParamName.GS1DatabarLimitedSecurityLevel; break;
				case (byte)0xDA: paramName = ParamName.CouponReport; break;
				case (byte)0xE8: paramName = ParamName.DecodeLEDBehavior; break;
				default:
					// Same skip as in the 0xF0 group: i moves onto the single value byte, and the
					// loop's i++ moves past it.
					i++;
					continue;
				}
				break;
			// The 0xF2 group decodes four names. Any other second byte is skipped together with
			// one value byte.
			case (byte)0xF2: 
				i++;
				
				switch(arrCommand[i]) {
				case (byte)0x2A: paramName = ParamName.LowLightMotionDetection; break;
				case (byte)0x57: paramName = ParamName.CodabarCharDetection; break;
				case (byte)0x5B: paramName = ParamName.VisualDecodeIndicatorDecodeBlinks; break;
				case (byte)0x5C: paramName = ParamName.VisualDecodeIndicatorDecodeBlinkDuration; break;
				default:
					i++;
					continue;
				}
				break;
			// 0xF4 begins a three-byte code. The second byte, 0xF0, 0xF1 or 0xF2, picks a
			// sub-table, and the third byte picks the name. Every name reached this way carries a
			// two-byte value.
			case (byte)0xF4: 
				i++;
				
				switch(arrCommand[i]) {
				case (byte)0xF0: 
					i++;
					
					// The third byte picks one of the four names in the 0xF4 0xF0 group.
					switch(arrCommand[i]) {
					case (byte)0x3B: paramName = ParamName.BottomPixel; break;
					case (byte)0x3C: paramName = ParamName.LeftPixel; break;
					case (byte)0x3D: paramName = ParamName.RightPixel; break;
					case (byte)0x3E: paramName = ParamName.TopPixel; break;
					default:
						// unknown parameter: skip its two value bytes
						i += 2;
						// With i on the unknown third byte, i += 2 plus the loop's i++ lands just
						// past both value bytes. Trace: F4 F0 7F 01 02 AA resumes at AA.
						continue;
					}
					break;
				case (byte)0xF1: 
					i++;
					
					// The 0xF4 0xF1 sub-table holds five names. Unknown third bytes are skipped
					// together with two value bytes, as in the other sub-tables.
					switch(arrCommand[i]) {
					case (byte)0x31: paramName = ParamName.JPEGSizeValue; break;
					case (byte)0x37: paramName = ParamName.ExposureTime; break;
					case (byte)0x43: paramName = ParamName.UserProgrammableSupply1; break;
					case (byte)0x44: paramName = ParamName.UserProgrammableSupply2; break;
					case (byte)0xD0: paramName = ParamName.PDFPrioritizationTimeout; break;
					default:
						i += 2;
						continue;
					}
					break;
				case (byte)0xF2: 
					i++;
					
					// The 0xF4 0xF2 sub-table holds only the lock and unlock names.
					switch(arrCommand[i]) {
					case (byte)0x22: paramName = ParamName.LockParameterScanning; break;
					case (byte)0x23: paramName = ParamName.UnlockParameterScanning; break;
					default:
						i += 2;
						continue;
					}
					break;
				default:
					// An unknown second byte after 0xF4 is still treated as the middle of a
					// three-byte code. i += 3 steps over the third code byte and both value bytes.
					// Trace: F4 F9 11 01 02 AA resumes at AA.
					i += 3;
					continue;
				}
				// This outer break comes after the inner sub-table break, so decoding goes on to
				// the value read. Without it, control would fall into the 0xF8 case and skip three
				// more bytes.
				break;
			// 0xF8 is not decoded into any name. It and the three bytes after it are stepped over
			// without adding anything: F8 01 02 03 AA resumes at AA.
			case (byte)0xF8:
				i += 3;
				continue;
			// Any other byte is an unknown single-byte code and is skipped on its own, with no
			// value byte assumed. The next pass reads the following byte as a code.
			default:
				continue;
			}
			
			// Chooses the value width from the name alone. This list must match the names given
			// byteCount = 2 in the value-encoding getBytes, which are all eleven 0xF4 names.
			// Otherwise the two sides disagree on how long an entry is.
			switch(paramName) {
			case BottomPixel:
			case LeftPixel:
			case RightPixel:
			case TopPixel:
			case JPEGSizeValue:
			case ExposureTime:
			case UserProgrammableSupply1:
			case UserProgrammableSupply2:
			case PDFPrioritizationTimeout:
			case LockParameterScanning:
			case UnlockParameterScanning:
				byteCount = 2;
				break;
			default:
				byteCount = 1;
				break;
			}
			
			// ++i moves onto the value byte right after the code and leaves i there, so the loop's
			// i++ starts the next entry on its first code byte.
			if(byteCount == 1) {
				// The value byte is masked with 0xFF, as in the two-byte path below, so 0xC8
				// reads as 200, not -56.
				paramValues.add(paramName, arrCommand[++i] & 0xFF);
			} else if(byteCount == 2) {
				// Rebuilds the value high byte first: 0x01 and 0xE0 give (1 << 8) + 224 = 480, so
				// the result always lies in 0 to 65535. Without the mask, 0xE0 would add -32, and
				// the result would be 224 instead of 480.
				int paramVal = 0x00;
				paramVal += ((arrCommand[++i] & 0xFF) << 8);
				paramVal += (arrCommand[++i] & 0xFF);
				paramValues.add(paramName, paramVal);
			}
		}
		
		// The list is returned even when the input is empty or holds only skipped entries. In that
		// case add was never called on it.
		return paramValues;
	}
}
